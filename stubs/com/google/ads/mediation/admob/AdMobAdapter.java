// Stand-in for the Google Mobile Ads SDK (an ad network service, not rebuilt): only the members this app calls.
package com.google.ads.mediation.admob;

/** The AdMob adapter; the app names only its class, to scope network extras to it. */
public final class AdMobAdapter {
}
