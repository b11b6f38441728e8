// Stand-in for the Google Mobile Ads SDK (an ad network service, not rebuilt): only the members this app calls.
package com.google.android.gms.ads.rewarded;

/** The reward a user earned. The app reads nothing from it. */
public interface RewardItem {
}
