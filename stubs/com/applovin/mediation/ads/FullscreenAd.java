// Stand-in for the AppLovin MAX SDK (an ad network service, not rebuilt): only the members this app calls.
package com.applovin.mediation.ads;

import android.text.TextUtils;

import com.applovin.impl.mediation.StandInMaxAd;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.adapter.MaxAdapterError;

/**
 * Shared by the full-screen formats, on the main looper: an empty ad unit id fails, any other
 * loads. showAd() runs displayed, revenue paid, the reward steps for a rewarded listener, hidden.
 */
abstract class FullscreenAd {
    private final String adUnitId;
    private MaxAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private MaxAd loadedAd;

    FullscreenAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener listener) {
        this.revenueListener = listener;
    }

    /**
     * Unlike the real SDK, which requests an ad over the network and can fail for lack of fill,
     * this stub always loads a placeholder when the ad unit id is not empty.
     */
    public void loadAd() {
        StandInMaxAd.post(() -> {
            if (TextUtils.isEmpty(adUnitId)) {
                if (listener != null) {
                    listener.onAdLoadFailed(adUnitId, new MaxAdapterError(-5001, "Ad unit id is empty"));
                }
                return;
            }
            loadedAd = new StandInMaxAd(null);
            if (listener != null) {
                listener.onAdLoaded(loadedAd);
            }
        });
    }

    public boolean isReady() {
        return loadedAd != null;
    }

    /**
     * No full-screen ad appears here: the display, revenue, reward and hidden callbacks run back
     * to back in one posted task, where the real SDK calls onAdHidden only when the user closes
     * the ad.
     */
    public void showAd() {
        final MaxAd ad = loadedAd;
        loadedAd = null;
        StandInMaxAd.post(() -> {
            if (listener == null) {
                return;
            }
            if (ad == null) {
                listener.onAdDisplayFailed(null, MaxAdapterError.AD_NOT_READY);
                return;
            }
            listener.onAdDisplayed(ad);
            if (revenueListener != null) {
                revenueListener.onAdRevenuePaid(ad);
            }
            if (listener instanceof MaxRewardedAdListener) {
                MaxRewardedAdListener rewarded = (MaxRewardedAdListener) listener;
                rewarded.onRewardedVideoStarted(ad);
                rewarded.onRewardedVideoCompleted(ad);
                rewarded.onUserRewarded(ad, new MaxReward() {
                });
            }
            if (listener != null) {
                listener.onAdHidden(ad);
            }
        });
    }

    public void destroy() {
        listener = null;
        revenueListener = null;
        loadedAd = null;
    }
}
