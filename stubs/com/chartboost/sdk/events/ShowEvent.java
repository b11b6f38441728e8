// Stand-in for the Chartboost SDK (an ad network service, not rebuilt): only the members this app calls.
package com.chartboost.sdk.events;

/** An ad was requested to show, or was shown. */
public class ShowEvent {
}
