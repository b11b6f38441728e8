// Stand-in for the AdColony SDK (an ad network service, not rebuilt): only the members this app calls.
package com.adcolony.sdk;

/** The zone a request was for. The app reads nothing from it. */
public class AdColonyZone {
}
