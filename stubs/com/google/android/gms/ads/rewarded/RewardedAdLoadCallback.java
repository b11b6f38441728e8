// Stand-in for the Google Mobile Ads SDK (an ad network service, not rebuilt): only the members this app calls.
package com.google.android.gms.ads.rewarded;

import com.google.android.gms.ads.AdLoadCallback;

public abstract class RewardedAdLoadCallback extends AdLoadCallback<RewardedAd> {
}
