// Stand-in for Meta Audience Network (an ad network service, not rebuilt): only the members this app calls.
package com.facebook.ads;

import android.content.Context;

/** A rewarded video: show() reports impression, completed (the reward), closed, and the end of its ad activity. */
public class RewardedVideoAd extends StandInAd {
    public RewardedVideoAd(Context context, String placementId) {
        super(placementId);
    }

    public RewardedVideoLoadAdConfig buildLoadAdConfig() {
        return new RewardedVideoLoadAdConfig();
    }

    public void loadAd(RewardedVideoLoadAdConfig config) {
        startLoad(config.listener);
    }

    public boolean show() {
        if (!canShow()) {
            return false;
        }
        RewardedVideoAdExtendedListener l = (RewardedVideoAdExtendedListener) listener;
        post(() -> {
            l.onLoggingImpression(this);
            l.onRewardedVideoCompleted();
            l.onRewardedVideoClosed();
            l.onRewardedVideoActivityDestroyed();
        });
        return true;
    }

    /** The load settings; it is its own builder. */
    public static final class RewardedVideoLoadAdConfig {
        RewardedVideoAdExtendedListener listener;

        public RewardedVideoLoadAdConfig withAdListener(RewardedVideoAdExtendedListener adListener) {
            listener = adListener;
            return this;
        }

        /** Every stand-in video is rewarded, so the experience type changes nothing. */
        public RewardedVideoLoadAdConfig withAdExperience(AdExperienceType type) {
            return this;
        }

        public RewardedVideoLoadAdConfig build() {
            return this;
        }
    }
}
