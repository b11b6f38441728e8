// Stand-in for the Chartboost SDK (an ad network service, not rebuilt): only the members this app calls.
package com.chartboost.sdk.events;

/** Why a click failed; the stand-in's clicks never fail. */
public class ClickError {
}
