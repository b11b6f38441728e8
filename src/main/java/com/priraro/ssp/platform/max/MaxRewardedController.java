/*
 * Loads and shows a MAX rewarded ad for one placement, sharing the MaxRewardedAd instance per
 * placement through MaxAdCache. load needs an Activity and rejects a second load while the stored
 * flag is false and an instance is cached. It then marks the placement busy and starts the
 * request, with listeners that forward load results, impressions, clicks, closes and rewards.
 * onRenderAd shows the ad when it is ready. A close, a show failure or a load failure calls
 * release, and a close or show failure also starts a new caching round.
 */
package com.priraro.ssp.platform.max;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.adapter.MaxAdapterError;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.priraro.ssp.MagnetCore;
import com.priraro.ssp.bean.AdGroupConfig;
import com.priraro.ssp.bean.AdSourceConfig;
import com.priraro.ssp.request.AdResponse;
import com.priraro.ssp.request.MagnetRequest;
import com.priraro.ssp.taichi.RevenueTracker;
import com.priraro.ssp.track.AdTracker;

public class MaxRewardedController extends MaxAdController {
    private MaxRewardedAd rewardedAd;

    public MaxRewardedController(AdGroupConfig placementConfig, AdSourceConfig placement, MagnetRequest request) {
        super(placementConfig, placement, request);
    }

    @Override
    public String getEVLAdFormat() {
        return "Rewarded";
    }

    @Override
    public void onDestroy() {
        MaxAdCache.destroyAd(placement.getPlacementId());
        // Removing the cached instance means the next load creates a new one.
        release();
    }

    private void release(){
        // Storing true makes MaxAdCache.isInUse return false, which lets the next load
        // through.
        MaxAdCache.setReleased(placement.getPlacementId(), true);
        rewardedAd = null;
        showCallback = null;
        uniformAd = null;
    }

    @Override
    public void load(@Nullable Activity activity) {
        // Unlike the app-open load, there is no fallback context: a null Activity fails at once
        // with -19 and leaves the cache flag untouched.
        if (activity == null) {
            deliverFailure(-19, "requires an Activity context", false);
            return;
        }
        String cacheKey = placement.getPlacementId();
        rewardedAd = (MaxRewardedAd) MaxAdCache.getAd(cacheKey);
        // For example, after a successful load the flag is false and the instance is cached, so a
        // second load gets -23. Once release stores true, isInUse is false and the cached instance
        // is reused.
        final boolean isCacheExisted = MaxAdCache.isInUse(cacheKey) && rewardedAd != null;
        if (isCacheExisted){
            deliverFailure(-23, "MAX ad is existed", false);
            return;
        }
        try{
            // The placement is marked busy before loading, so a concurrent load for it is
            // rejected.
            MaxAdCache.setReleased(cacheKey, false);
            if (rewardedAd == null){
                // The instance comes from MaxRewardedAd.getInstance with the given Activity and is
                // cached for later loads of this placement.
                rewardedAd = MaxRewardedAd.getInstance(cacheKey, activity);
                MaxAdCache.putAd(cacheKey, rewardedAd);
            }
            rewardedAd.setListener(new MaxRewardedAdListener() {
                @Override
                public void onAdLoaded(@NonNull MaxAd maxAd) {
                    MaxRewardedController.this.setMaxAd(maxAd);
                    deliverResponse(AdResponse.createSuccess(placementConfig, placement, MaxRewardedController.this));
                    // The flag stays false after success, so the ready ad keeps blocking other
                    // loads until it is closed or fails.
                    MaxAdCache.setReleased(cacheKey, false);
                }

                @Override
                public void onAdLoadFailed(@NonNull String s, @NonNull MaxError maxError) {
                    deliverFailure(maxError.getCode(), maxError.getMessage(), true);
                    release();
                }

                @Override
                public void onAdDisplayed(@NonNull MaxAd maxAd) {
                    if (showCallback != null){
                        showCallback.onAdImpression();
                    }
                }

                @Override
                public void onAdHidden(@NonNull MaxAd maxAd) {
                    if (showCallback != null){
                        showCallback.onAdClosed();
                    }
                    // Closing frees the placement before startAdCaching, so a later load is not
                    // rejected with -23. The second argument is 1 for a fallback source and 2
                    // otherwise.
                    release();
                    MagnetCore.getInstance().startAdCaching(request, placement.isFallbackSource() ? 1 : 2);
                }

                @Override
                public void onAdClicked(@NonNull MaxAd maxAd) {
                    if (showCallback != null){
                        showCallback.onAdClicked();
                    }
                }

                @Override
                public void onAdDisplayFailed(@NonNull MaxAd maxAd, @NonNull MaxError maxError) {
                    onShowFailed2(maxError.getCode(), maxError.toString(), true);
                }

                @Override
                public void onRewardedVideoStarted(@NonNull MaxAd maxAd) {}

                @Override
                public void onRewardedVideoCompleted(@NonNull MaxAd maxAd) {}

                @Override
                public void onUserRewarded(@NonNull MaxAd maxAd, @NonNull MaxReward maxReward) {
                    if (showCallback != null){
                        showCallback.onAdRewarded();
                    }
                }
            });
            rewardedAd.setRevenueListener(new MaxAdRevenueListener() {
                @Override
                public void onAdRevenuePaid(@NonNull MaxAd ad) {
                    RevenueTracker.reportMaxRevenue(MaxRewardedController.this, ad);
                }
            });
            // Any exception in the try block is reported as -17 and followed by release, so the
            // placement does not stay marked busy.
            rewardedAd.loadAd();
            AdTracker.trackClientRequest(placementConfig, placement, this);
        } catch (Exception e){
            deliverFailure(-17, e.getMessage(), false);
            release();
        }
    }

    @Override
    public void onRenderAd(Activity activity, String aspectMode, int flags) {
        super.onRenderAd(activity, aspectMode, flags);
        showCallback = getShowCallback();
        // The flag is set false again after showAd, keeping the placement blocked until onAdHidden
        // or a display failure releases it.
        if (rewardedAd != null && rewardedAd.isReady()){
            rewardedAd.showAd();
            MaxAdCache.setReleased(placement.getPlacementId(), false);
            AdTracker.trackFilled(adConfig, placement, this);
        } else {
            onShowFailed2(MaxAdapterError.AD_NOT_READY.getErrorCode(), MaxAdapterError.AD_NOT_READY.getErrorMessage(), true);
        }
    }

    @Override
    public void onShowFailed2(int errorCode, String errorMessage, boolean isNeedCallFailure) {
        super.onShowFailed2(errorCode, errorMessage, isNeedCallFailure);
        // Only true releases and recaches; unlike the app-open controller, this one makes no
        // OpenAdManager.releaseAll call.
        if (isNeedCallFailure){
            release();
            MagnetCore.getInstance().startAdCaching(request, placement.isFallbackSource() ? 1 : 2);
        }
    }
}
