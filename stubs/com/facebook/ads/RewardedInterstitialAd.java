// Stand-in for Meta Audience Network (an ad network service, not rebuilt): only the members this app calls.
package com.facebook.ads;

import android.content.Context;

/** A rewarded interstitial: show() reports impression, completed (the reward), closed. */
public class RewardedInterstitialAd extends StandInAd {
    public RewardedInterstitialAd(Context context, String placementId) {
        super(placementId);
    }

    public RewardedInterstitialLoadAdConfig buildLoadAdConfig() {
        return new RewardedInterstitialLoadAdConfig();
    }

    public void loadAd(RewardedInterstitialLoadAdConfig config) {
        startLoad(config.listener);
    }

    public boolean isAdInvalidated() {
        return destroyed;
    }

    public boolean show() {
        if (!canShow()) {
            return false;
        }
        RewardedInterstitialAdListener l = (RewardedInterstitialAdListener) listener;
        post(() -> {
            l.onLoggingImpression(this);
            l.onRewardedInterstitialCompleted();
            l.onRewardedInterstitialClosed();
        });
        return true;
    }

    /** The load settings; it is its own builder. */
    public static final class RewardedInterstitialLoadAdConfig {
        RewardedInterstitialAdListener listener;

        public RewardedInterstitialLoadAdConfig withAdListener(RewardedInterstitialAdListener adListener) {
            listener = adListener;
            return this;
        }

        public RewardedInterstitialLoadAdConfig build() {
            return this;
        }
    }
}
