// Stand-in for the Liftoff Vungle SDK (an ad network service, not rebuilt): only the members this app calls.
package com.vungle.ads;

/** Play settings of a full-screen ad; the app sets none. */
public class AdConfig {
}
