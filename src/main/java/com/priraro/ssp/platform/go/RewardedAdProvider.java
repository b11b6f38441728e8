/*
 * Loads and shows a Google Mobile Ads rewarded ad for one placement and reports its lifecycle to
 * the owning request. load chooses a context, starts RewardedAd.load and tracks the request; the
 * load callback stores the ad and reports success through deliverResponse or failure through
 * deliverFailure. onRenderAd must follow a successful load: it attaches the paid-event and
 * full-screen listeners, shows the ad and forwards clicks, impressions, rewards and closes to the
 * show callback it reads at render time. The rewardedAd field links these steps, and onDestroy
 * clears it after dismissal or a destroying show failure.
 */
package com.priraro.ssp.platform.go;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.brarinex.base.AppThread;
import com.priraro.ssp.bean.AdGroupConfig;
import com.priraro.ssp.bean.AdSourceConfig;
import com.priraro.ssp.request.AdResponse;
import com.priraro.ssp.request.MagnetRequest;
import com.priraro.ssp.taichi.RevenueTracker;
import com.priraro.ssp.track.AdTracker;
import com.priraro.ssp.util.AppAdUtils;

public class RewardedAdProvider extends AdmobBaseAd {

    /**
     * Holds the loaded ad from onAdLoaded until onDestroy or a failed load. While it is null
     * nothing can be shown, and onRenderAd reports a render failure.
     */
    private RewardedAd rewardedAd;

    public RewardedAdProvider(AdGroupConfig placementConfig, AdSourceConfig sourceConfig, MagnetRequest magnetRequest) {
        super(placementConfig, sourceConfig, magnetRequest);
    }

    @Override
    public String getEVLAdFormat() {
        return "Rewarded";
    }

    @Override
    public void onDestroy() {
        // The listeners are detached before the reference is dropped, so the ad object no longer
        // holds callbacks that lead back into this provider.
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
        // Both checks are needed: there is no ad before a load completes or after onDestroy, and
        // the response info may also be absent. Either case yields null.
        if (rewardedAd != null && rewardedAd.getResponseInfo() != null) {
            return rewardedAd.getResponseInfo().getMediationAdapterClassName();
        }
        return null;
    }

    @Override
    public String getAdUnitName() {
        if (rewardedAd != null && rewardedAd.getResponseInfo() != null) {
            return rewardedAd.getResponseInfo().getResponseId();
        }
        return null;
    }

    @Override
    public void load(@Nullable Activity activity) {
        AdRequest adRequest = new AdRequest.Builder().build();
        Context context;
        // Only the "GM" ad source loads with an activity. The app-wide ad activity takes
        // precedence over the passed activity, and the main context is the last fallback. Every
        // other source loads with the main context.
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
        RewardedAd.load(
                context,
                placement.getPlacementId(),
                adRequest,
                new RewardedAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull RewardedAd ad) {
                        super.onAdLoaded(ad);
                        // The ad is stored before deliverResponse so that a render triggered by the
                        // success report finds it.
                        rewardedAd = ad;
                        deliverResponse(AdResponse.createSuccess(placementConfig, placement, RewardedAdProvider.this));
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        // The field is cleared on failure so that an ad kept from an earlier load
                        // cannot be rendered after this load fails.
                        rewardedAd = null;
                        deliverFailure(loadAdError.getCode(), loadAdError.getMessage(), true);
                    }
                });
        // The request is tracked as soon as the load starts, without waiting for its callback, so
        // it is recorded whether the load succeeds or fails.
        AdTracker.trackClientRequest(placementConfig, placement, this);
    }

    @Override
    public void onRenderAd(Activity activity, String placementId, int vendorId) {
        // The show callback is fetched here rather than at load time, so every listener below
        // forwards to the callback that is current for this render.
        showCallback = getShowCallback();
        if (rewardedAd == null) {
            onShowFailed2(-1, "Go rewarded ad render failed", true);
            return;
        }
        // The listeners are attached only after the null check, so they are set just on an ad that
        // is about to be shown.
        rewardedAd.setOnPaidEventListener(new OnPaidEventListener() {
            @Override
            public void onPaidEvent(@NonNull AdValue adValue) {
                RevenueTracker.reportGoRevenue(RewardedAdProvider.this, adValue);
            }
        });
        rewardedAd.setFullScreenContentCallback(
                new FullScreenContentCallback(){
                    @Override
                    public void onAdClicked() {
                        // Called when a click is recorded for an ad.
                        super.onAdClicked();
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
                        // onAdClosed is sent first, then onDestroy clears the ad and both
                        // callbacks. A second render without a new load therefore fails at the
                        // null check.
                        onDestroy();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(@NonNull  AdError adError) {
                        // Called when ad fails to show.
                        super.onAdFailedToShowFullScreenContent(adError);
                        // This goes through the override below with destroy true, so a failed show
                        // also tears the provider down.
                        onShowFailed2(adError.getCode(), adError.toString(), true);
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
                        // The show callback's impression is raised when the ad goes full screen,
                        // not in onAdImpression above. Play-begin tracking is skipped while
                        // adConfig is null.
                        if (showCallback != null) {
                            showCallback.onAdImpression();
                        }
                        if (adConfig != null) {
                            AdTracker.trackRewardedPlayBegin(adConfig, placement, RewardedAdProvider.this);
                        }
                    }
                });
        try {
            rewardedAd.show(activity, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                    // Handle the reward.
                    if (showCallback != null) {
                        showCallback.onAdRewarded();
                    }
                }
            });
            // Fill is tracked as soon as show returns without throwing, before the SDK confirms
            // that the ad went full screen.
            AdTracker.trackFilled(adConfig, placement, RewardedAdProvider.this);
        } catch (Exception e) {
            // Any exception from show becomes the same code -1 render failure as a missing ad and
            // destroys the provider.
            onShowFailed2(-1, "Go rewarded ad render failed", true);
        }
    }

    @Override
    public void onShowFailed2(int code, String message, boolean destroy) {
        // The base handler runs first, while the ad and callbacks are still set; only when destroy
        // is true does onDestroy then clear them.
        super.onShowFailed2(code, message, destroy);
        if (destroy) {
            onDestroy();
        }
    }

}
