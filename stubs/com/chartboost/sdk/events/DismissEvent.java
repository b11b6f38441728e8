// Stand-in for the Chartboost SDK (an ad network service, not rebuilt): only the members this app calls.
package com.chartboost.sdk.events;

/** A full-screen ad was dismissed. */
public class DismissEvent {
}
