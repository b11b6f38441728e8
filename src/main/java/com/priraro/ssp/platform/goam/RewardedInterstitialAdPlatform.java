/*
 * Wraps a Google Mobile Ads rewarded interstitial as one ad source, following the same load,
 * render and cleanup path as RewardedAdPlatform except that the full-screen callback is attached
 * at load time. A successful load stores the ad in rewardedInterstitialAd, registers the
 * full-screen callback on it and only then reports success through deliverResponse. onRenderAd
 * runs the base render step, captures showCallback, attaches the paid-event listener and calls
 * show, forwarding rewards to showCallback. Dismissal and failed shows end in onDestroy, which
 * clears the ad reference, showCallback and loadListener.
 */
package com.priraro.ssp.platform.goam;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback;
import com.brarinex.base.AppThread;
import com.priraro.ssp.bean.AdSourceConfig;
import com.priraro.ssp.bean.AdGroupConfig;
import com.priraro.ssp.platform.go.AdmobBaseAd;
import com.priraro.ssp.request.AdResponse;
import com.priraro.ssp.request.MagnetRequest;
import com.priraro.ssp.taichi.RevenueTracker;

public class RewardedInterstitialAdPlatform extends AdmobBaseAd {

    /**
     * This is non-null only between a successful load and the next onDestroy or failed show.
     * onRenderAd relies on that to detect a missing ad.
     */
    private RewardedInterstitialAd rewardedInterstitialAd;

    public RewardedInterstitialAdPlatform(AdGroupConfig adGroupConfig, AdSourceConfig placement, MagnetRequest
            request) {
        super(adGroupConfig, placement, request);
    }

    @Override
    public String getEVLAdFormat() {
        return "Rewarded Interstitial";
    }

    @Override
    public void onDestroy() {
        // Only the references are cleared here, and listeners already set on the SDK ad are left
        // on the object being released.
        rewardedInterstitialAd = null;
        showCallback = null;
        loadListener = null;
    }

    @Override
    public String getAdapterClassName() {
        // Returns null when no ad is loaded; otherwise the adapter class name comes from the ad's
        // response info.
        return rewardedInterstitialAd != null ? rewardedInterstitialAd.getResponseInfo().getMediationAdapterClassName() :
                null;
    }

    @Override
    public void load(Activity activity) {
        // This is a default request. The outcome arrives later through the callback, so
        // trackClientRequest below is recorded first.
        AdManagerAdRequest adRequest = new AdManagerAdRequest.Builder().build();
        RewardedInterstitialAd.load(AppThread.getMainContext(), placement.getPlacementId(), adRequest,
                new RewardedInterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull RewardedInterstitialAd rewardedInterstitialAd) {
                        super.onAdLoaded(rewardedInterstitialAd);
                        // The ad is saved to the field first because the next statement registers
                        // the callback through that field.
                        RewardedInterstitialAdPlatform.this.rewardedInterstitialAd = rewardedInterstitialAd;
                        // The full screen callback is attached right after loading, not at show time
                        RewardedInterstitialAdPlatform.this.rewardedInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdClicked() {
                                super.onAdClicked();
                                // These handlers read showCallback when they fire, so they use
                                // whatever the most recent onRenderAd captured.
                                if (showCallback != null) {
                                    showCallback.onAdClicked();
                                }
                            }

                            @Override
                            public void onAdDismissedFullScreenContent() {
                                super.onAdDismissedFullScreenContent();
                                if (showCallback != null) {
                                    showCallback.onAdClosed();
                                }
                                // This runs after onAdClosed because onDestroy nulls showCallback.
                                onDestroy();
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                                super.onAdFailedToShowFullScreenContent(adError);
                                // The reference is cleared before onShowFailed2 runs. Because true
                                // is passed, onShowFailed2 clears the reference again through
                                // onDestroy.
                                RewardedInterstitialAdPlatform.this.rewardedInterstitialAd = null;
                                onShowFailed2(adError.getCode(), adError.getMessage(), true);
                            }

                            @Override
                            public void onAdImpression() {
                                super.onAdImpression();
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                super.onAdShowedFullScreenContent();
                                if (showCallback != null) {
                                    showCallback.onAdImpression();
                                }

                                // Tracked on every shown event, using whatever adConfig
                                // holds at that moment.
                                com.priraro.ssp.track.AdTracker.trackRewardedPlayBegin(adConfig, placement,
                                        RewardedInterstitialAdPlatform.this);
                            }
                        });
                        // Success is delivered only after the full-screen callback is attached, so
                        // a show started in response already has it.
                        deliverResponse(AdResponse.createSuccess(placementConfig, placement, RewardedInterstitialAdPlatform.this));
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        // This clears any ad left from an earlier load on this instance before the
                        // failure is reported.
                        rewardedInterstitialAd = null;
                        deliverFailure(loadAdError.getCode(), loadAdError.getMessage(), true);
                    }
                });
        com.priraro.ssp.track.AdTracker.trackClientRequest(placementConfig, placement, this);
    }

    @Override
    public String getAdUnitName() {
        return rewardedInterstitialAd != null ? rewardedInterstitialAd.getResponseInfo().getResponseId() :
                null;
    }

    @Override
    public void onRenderAd(Activity activity, String style, int rule) {
        // The base render step runs before showCallback is captured and before the ad is checked.
        super.onRenderAd(activity, style, rule);
        showCallback = getShowCallback();

        // A missing ad covers no load, a failed load or an instance already destroyed; it is
        // reported with code -1, and passing true also triggers cleanup.
        if (rewardedInterstitialAd == null) {
            onShowFailed2(-1, "Go RewardedInterstitial ad render failed", true);
            return;
        }
        // Only the paid-event listener is attached at show time, because the full-screen callback
        // was set when the ad loaded.
        rewardedInterstitialAd.setOnPaidEventListener(new OnPaidEventListener() {
            @Override
            public void onPaidEvent(@NonNull AdValue adValue) {
                RevenueTracker.reportGoRevenue(RewardedInterstitialAdPlatform.this, adValue);
            }
        });
        try {
            rewardedInterstitialAd.show(activity, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                    // The reward is forwarded only if a showCallback was captured by onRenderAd
                    // and not yet cleared.
                    if (showCallback != null) {
                        showCallback.onAdRewarded();
                    }
                }
            });

            // This is recorded only when show returns normally. Any exception from show goes to
            // the catch and is reported as a render failure.
            com.priraro.ssp.track.AdTracker.trackFilled(adConfig, placement, this);
        } catch (Exception e) {
            onShowFailed2(-1, "Go RewardedInterstitial ad render failed", true);
        }
    }

    @Override
    public void onShowFailed2(int code, String message, boolean removeCallback) {
        // Base handling runs while the ad and showCallback are still set. With removeCallback
        // true, onDestroy then clears them; with false, they remain.
        super.onShowFailed2(code, message, removeCallback);
        if (removeCallback) {
            onDestroy();
        }
    }
}
