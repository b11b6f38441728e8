// Stand-in for the AdColony SDK (an ad network service, not rebuilt): only the members this app calls.
package com.adcolony.sdk;

/**
 * A filled full-screen ad. show() runs opened, the registered reward listener (if any), closed;
 * an ad shows once.
 */
public class AdColonyInterstitial {
    private final AdColonyInterstitialListener listener;
    private boolean shown;
    private boolean destroyed;

    AdColonyInterstitial(AdColonyInterstitialListener listener) {
        this.listener = listener;
    }

    public boolean isExpired() {
        return destroyed;
    }

    public boolean show() {
        if (shown || destroyed) {
            return false;
        }
        shown = true;
        AdColony.post(() -> {
            listener.onOpened(this);
            AdColonyRewardListener rewardListener = AdColony.rewardListener;
            if (rewardListener != null) {
                rewardListener.onReward(new AdColonyReward(true));
            }
            listener.onClosed(this);
        });
        return true;
    }

    /** Closes a showing ad; the stand-in's show has already closed by the time this can run. */
    public boolean cancel() {
        return true;
    }

    public boolean destroy() {
        destroyed = true;
        return true;
    }
}
