// Stand-in for the Chartboost SDK (an ad network service, not rebuilt): only the members this app calls.
package com.chartboost.sdk;

/** Names the mediation layer that requests an ad; the app passes none. */
public class Mediation {
}
