// Stand-in for the Mintegral SDK (an ad network service, not rebuilt): only the members this app calls.
package com.mbridge.msdk.out;

/** Identifies the ad an event is about. The app reads nothing from it. */
public class MBridgeIds {
}
