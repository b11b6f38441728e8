/*
 * Loads and shows a Google Mobile Ads rewarded interstitial ad for one placement and reports load,
 * show and reward events to the owning request. load chooses a context and starts the load. On
 * success it stores the ad, installs the full-screen callback at once and reports success through
 * deliverResponse; on failure it clears the ad and calls deliverFailure. onRenderAd must follow a
 * successful load: it calls the base render, reads the show callback, attaches the paid-event
 * listener and shows the ad, forwarding the reward. The ad field and the show callback are shared
 * state that onDestroy clears.
 */
package com.priraro.ssp.platform.go;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback;
import com.brarinex.base.AppThread;
import com.priraro.ssp.bean.AdGroupConfig;
import com.priraro.ssp.bean.AdSourceConfig;
import com.priraro.ssp.request.AdResponse;
import com.priraro.ssp.request.MagnetRequest;
import com.priraro.ssp.taichi.RevenueTracker;
import com.priraro.ssp.track.AdTracker;
import com.priraro.ssp.util.AppAdUtils;

public class RewardedInterstitialAdProvider extends AdmobBaseAd {

    /**
     * Set in onAdLoaded and cleared on a failed load, a failed show or onDestroy. While it is
     * null, onRenderAd fails with code -1.
     */
    private RewardedInterstitialAd rewardedInterstitialAd;

    public RewardedInterstitialAdProvider(AdGroupConfig placementConfig, AdSourceConfig sourceConfig, MagnetRequest magnetRequest) {
        super(placementConfig, sourceConfig, magnetRequest);
    }

    @Override
    public String getEVLAdFormat() {
        return "Rewarded Interstitial";
    }

    @Override
    public void onDestroy() {
        // Only the references held here are dropped. The listeners already set on the ad object
        // are left in place.
        rewardedInterstitialAd = null;
        showCallback = null;
        loadListener = null;
    }

    @Override
    public String getAdapterClassName() {
        // Returns null until an ad has loaded, and again once onDestroy or a failure has cleared
        // the field.
        if (rewardedInterstitialAd != null) {
            return rewardedInterstitialAd.getResponseInfo().getMediationAdapterClassName();
        }
        return null;
    }

    @Override
    public String getAdUnitName() {
        if (rewardedInterstitialAd != null) {
            return rewardedInterstitialAd.getResponseInfo().getResponseId();
        }
        return null;
    }

    @Override
    public void load(Activity activity) {
        AdRequest adRequest = new AdRequest.Builder().build();
        Context context;
        // The context follows the same rule as the rewarded provider: "GM" prefers the app's ad
        // activity, then the passed activity, then the main context; every other source uses the
        // main context.
        if (!"GM".equals(placement.getAdSource())) {
            context = AppThread.getMainContext();
        }
        else {
            Activity adActivity = AppAdUtils.getInstance().getAdActivity();
            if (adActivity != null) {
                activity = adActivity;
                context = activity;
            }
            else {
                context = activity != null ? activity : AppThread.getMainContext();
            }
        }
        RewardedInterstitialAd.load(context, placement.getPlacementId(),
                adRequest, new RewardedInterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull RewardedInterstitialAd ad) {
                        super.onAdLoaded(ad);
                        rewardedInterstitialAd = ad;
                        // The callback is installed before deliverResponse reports success, so it
                        // is already on the ad when a render is started from that report.
                        rewardedInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback(){
                            @Override
                            public void onAdClicked() {
                                // Called when a click is recorded for an ad.
                                super.onAdClicked();
                                // showCallback is set only in onRenderAd and cleared by onDestroy,
                                // so each forward in this callback checks it for null first.
                                if (showCallback != null) {
                                    showCallback.onAdClicked();
                                }
                            }

                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Called when ad is dismissed.
                                super.onAdDismissedFullScreenContent();
                                if (showCallback != null) {
                                    showCallback.onAdClosed();
                                }
                                // onAdClosed is sent before onDestroy clears the callback;
                                // reversing the order would drop the close event.
                                onDestroy();
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(@NonNull  AdError adError) {
                                // Called when ad fails to show.
                                super.onAdFailedToShowFullScreenContent(adError);
                                // The field is cleared first; with destroy true, onShowFailed2
                                // then also runs onDestroy, which clears the callbacks.
                                rewardedInterstitialAd = null;
                                onShowFailed2(adError.getCode(), adError.getMessage(), true);
                            }

                            @Override
                            public void onAdImpression() {
                                // Called when an impression is recorded for an ad.
                                super.onAdImpression();
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Called when ad is shown.
                                super.onAdShowedFullScreenContent();
                                if (showCallback != null) {
                                    showCallback.onAdImpression();
                                }
                                // Play-begin is tracked each time the ad reports that it went full
                                // screen, right after the impression is forwarded.
                                AdTracker.trackRewardedPlayBegin(adConfig, placement, RewardedInterstitialAdProvider.this);
                            }
                        });
                        deliverResponse(AdResponse.createSuccess(placementConfig, placement, RewardedInterstitialAdProvider.this));
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        rewardedInterstitialAd = null;
                        // Clearing the field keeps an ad from an earlier load from being rendered
                        // after this failure.
                        deliverFailure(loadAdError.getCode(), loadAdError.getMessage(), true);
                    }
                });
        // The request is tracked immediately after the load starts, so it is counted whatever the
        // load's outcome.
        AdTracker.trackClientRequest(placementConfig, placement, this);
    }

    @Override
    public void onRenderAd(Activity activity, String placementId, int vendorId) {
        // The base render runs before the null check, so it runs even when no ad is loaded and the
        // render then fails.
        super.onRenderAd(activity, placementId, vendorId);
        showCallback = getShowCallback();
        if (rewardedInterstitialAd == null) {
            onShowFailed2(-1, "Go RewardedInterstitial ad render failed", true);
            return;
        }
        // The paid-event listener is attached at render time, whereas the full-screen callback was
        // already installed at load time.
        rewardedInterstitialAd.setOnPaidEventListener(new OnPaidEventListener() {
            @Override
            public void onPaidEvent(@NonNull AdValue adValue) {
                RevenueTracker.reportGoRevenue(RewardedInterstitialAdProvider.this, adValue);
            }
        });
        try {
            rewardedInterstitialAd.show(activity, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                    // Handle the reward.
                    if (showCallback != null) {
                        showCallback.onAdRewarded();
                    }
                }
            });
            // Fill is tracked as soon as show returns without throwing, before
            // onAdShowedFullScreenContent confirms that the ad is on screen.
            AdTracker.trackFilled(adConfig, placement, RewardedInterstitialAdProvider.this);
        } catch (Exception e) {
            // An exception from show is reported like a missing ad, with code -1, and with destroy
            // true the provider is torn down.
            onShowFailed2(-1, "Go RewardedInterstitial ad render failed", true);
        }
    }

    @Override
    public void onShowFailed2(int code, String message, boolean destroy) {
        // The base handler sees the ad and callbacks before onDestroy clears them; with destroy
        // false the ad is kept.
        super.onShowFailed2(code, message, destroy);
        if (destroy) {
            onDestroy();
        }
    }

}
