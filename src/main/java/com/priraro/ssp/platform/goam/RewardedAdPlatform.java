/*
 * Wraps a Google Mobile Ads rewarded ad as one ad source. load fetches the ad through
 * RewardedAd.load and stores it in rewardedAd before reporting success. onRenderAd later attaches
 * the paid-event and full-screen callbacks and shows the ad, forwarding clicks, closes,
 * impressions and rewards to showCallback, which it takes from getShowCallback. Dismissal, a
 * failed show and a missing ad each reach onDestroy, which detaches the listeners and clears
 * rewardedAd, loadListener and showCallback, so the ad must be loaded again before another render.
 */
package com.priraro.ssp.platform.goam;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.brarinex.base.AppThread;
import com.priraro.ssp.bean.AdSourceConfig;
import com.priraro.ssp.bean.AdGroupConfig;
import com.priraro.ssp.platform.go.AdmobBaseAd;
import com.priraro.ssp.request.AdResponse;
import com.priraro.ssp.request.MagnetRequest;
import com.priraro.ssp.taichi.RevenueTracker;

public class RewardedAdPlatform extends AdmobBaseAd {

    /**
     * Set only by a successful load, and null before loading, after a load failure and after
     * onDestroy; onRenderAd checks this to detect a missing ad.
     */
    private RewardedAd rewardedAd;

    public RewardedAdPlatform(AdGroupConfig adGroupConfig, AdSourceConfig placement, MagnetRequest
            request) {
        super(adGroupConfig, placement, request);
    }

    @Override
    public String getEVLAdFormat() {
        return "Rewarded";
    }


    @Override
    public void onDestroy() {
        // Listeners are detached from the SDK object before the reference is dropped, so the
        // released ad holds no callbacks into this instance.
        if (rewardedAd != null) {
            rewardedAd.setFullScreenContentCallback(null);
            rewardedAd.setOnPaidEventListener(null);
            rewardedAd = null;
        }

        loadListener = null;
        showCallback = null;
    }

    @Override
    public String getAdapterClassName() {
        // Either the ad or its response info may be missing, and both cases return null instead of
        // dereferencing null.
        if (rewardedAd == null || rewardedAd.getResponseInfo() == null) {
            return null;
        }
        return rewardedAd.getResponseInfo().getMediationAdapterClassName();
    }

    @Override
    public void load(@Nullable Activity activity) {
        // This is a default request with no extras. The SDK reports the load result later through
        // the callback, so the client-request tracking below is recorded before either outcome.
        AdManagerAdRequest adRequest = new AdManagerAdRequest.Builder().build();
        RewardedAd.load(AppThread.getMainContext(), placement.getPlacementId(), adRequest, new RewardedAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull RewardedAd rewardedAd) {
                super.onAdLoaded(rewardedAd);
                // The ad is stored before deliverResponse so that code reacting to the success can
                // already query or render it.
                RewardedAdPlatform.this.rewardedAd = rewardedAd;
                deliverResponse(AdResponse.createSuccess(placementConfig, placement, RewardedAdPlatform.this));
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                rewardedAd = null;
                deliverFailure(loadAdError.getCode(), loadAdError.getMessage(), true);
            }
        });
        com.priraro.ssp.track.AdTracker.trackClientRequest(placementConfig, placement, this);
    }

    @Override
    public String getAdUnitName() {
        if (rewardedAd == null || rewardedAd.getResponseInfo() == null) {
            return null;
        }
        return rewardedAd.getResponseInfo().getResponseId();
    }

    @Override
    public void onRenderAd(Activity activity, String style, int rule) {
        // This is refreshed on each render. The SDK listeners below read the field when they fire,
        // not at the moment they are created.
        showCallback = getShowCallback();

        // No ad means the load never ran, the load failed or the ad was already destroyed; the
        // show is failed with code -1, and passing true also releases this instance.
        if (rewardedAd == null) {
            onShowFailed2(-1, "Go rewarded ad render failed", true);
            return;
        }

        // Both listeners are attached before show is called, so events produced by this show reach
        // them.
        rewardedAd.setOnPaidEventListener(new OnPaidEventListener() {
            @Override
            public void onPaidEvent(@NonNull AdValue adValue) {
                RevenueTracker.reportGoRevenue(RewardedAdPlatform.this, adValue);
            }
        });

        rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdClicked() {
                super.onAdClicked();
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
                // Cleanup comes after onAdClosed because onDestroy nulls showCallback.
                onDestroy();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                super.onAdFailedToShowFullScreenContent(adError);
                // Passing true makes the override below also run onDestroy.
                onShowFailed2(adError.getCode(), adError.toString(), true);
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

                // Play-begin is tracked only when adConfig is set at the moment the ad appears.
                if (adConfig != null) {
                    com.priraro.ssp.track.AdTracker.trackRewardedPlayBegin(adConfig, placement, RewardedAdPlatform.this);
                }
            }
        });

        try {
            rewardedAd.show(activity, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                    if (showCallback != null) {
                        showCallback.onAdRewarded();
                    }
                }
            });

            // This is reached only if show returns normally. An exception from show goes to the
            // catch and is reported as a render failure with code -1.
            com.priraro.ssp.track.AdTracker.trackFilled(adConfig, placement, this);
        } catch (Exception e) {
            onShowFailed2(-1, "Go rewarded ad render failed", true);
        }
    }

    @Override
    public void onShowFailed2(int code, String message, boolean removeCallback) {
        // The base handler runs first, while showCallback and rewardedAd are still set. With
        // removeCallback true, onDestroy then clears them; with false, they stay in place.
        super.onShowFailed2(code, message, removeCallback);
        if (removeCallback) {
            onDestroy();
        }
    }
}
