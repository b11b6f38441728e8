/*
 * Loads and shows a MAX app-open ad for one placement, reusing the MaxAppOpenAd instance held in
 * MaxAdCache. load checks the in-use flag, marks the placement busy, attaches listeners that turn
 * MAX callbacks into deliverResponse, deliverFailure and show-callback events, then starts the
 * request. onRenderAd shows the ad once it is ready. A close, a display failure or a load failure
 * calls release, which frees the placement for the next load; a close or a display failure also
 * starts another caching round through MagnetCore.
 */
package com.priraro.ssp.platform.max;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.adapter.MaxAdapterError;
import com.applovin.mediation.ads.MaxAppOpenAd;
import com.brarinex.base.AppThread;
import com.priraro.ssp.MagnetCore;
import com.priraro.ssp.bean.AdGroupConfig;
import com.priraro.ssp.bean.AdSourceConfig;
import com.priraro.ssp.request.AdResponse;
import com.priraro.ssp.request.MagnetRequest;
import com.priraro.ssp.taichi.RevenueTracker;
import com.priraro.ssp.track.AdTracker;
import com.priraro.ssp.util.OpenAdManager;

public class MaxAppOpenController extends MaxAdController {
    private MaxAppOpenAd appOpenAd;

    public MaxAppOpenController(AdGroupConfig placementConfig, AdSourceConfig placement, MagnetRequest request){
        super(placementConfig, placement, request);
    }

    @Override
    public String getEVLAdFormat() {
        return "APP Open";
    }

    @Override
    public void onDestroy() {
        // Removing the cached instance means the next load builds a new one.
        MaxAdCache.destroyAd(placement.getPlacementId());
        release();
    }

    private void release(){
        // Storing true makes MaxAdCache.isInUse return false, so the next load for this
        // placement is not rejected as a duplicate.
        MaxAdCache.setReleased(placement.getPlacementId(), true);
        appOpenAd = null;
        showCallback = null;
        uniformAd = null;
    }

    @Override
    public void load(@Nullable Activity activity) {
        String cacheKey = placement.getPlacementId();
        appOpenAd = (MaxAppOpenAd) MaxAdCache.getAd(cacheKey);
        // A load is refused with -23 only when a stored flag is false and an instance is cached. A
        // flag that was never set (null) or is true lets the load go on and reuse the cached
        // instance.
        final boolean isCacheExisted = MaxAdCache.isInUse(cacheKey) && appOpenAd != null;
        if (isCacheExisted){
            deliverFailure(-23, "MAX ad is existed", false);
            return;
        }
        try {
            // The placement is marked busy before the load starts, so another load for it is
            // rejected until release runs.
            MaxAdCache.setReleased(cacheKey, false);
            // With nothing cached, a new instance is built with the context from
            // AppThread.getMainContext and cached, so later controllers for this placement reuse
            // it.
            if (appOpenAd == null){
                appOpenAd = new MaxAppOpenAd(cacheKey, AppThread.getMainContext());
                MaxAdCache.putAd(cacheKey, appOpenAd);
            }
            // Listeners are replaced on every load, so a reused instance reports to the controller
            // that loaded it last.
            appOpenAd.setListener(new MaxAdListener() {
                @Override
                public void onAdLoaded(@NonNull MaxAd maxAd) {
                    MaxAppOpenController.this.setMaxAd(maxAd);
                    deliverResponse(AdResponse.createSuccess(placementConfig, placement, MaxAppOpenController.this));
                    // The flag stays false after success, so the loaded but unshown ad keeps
                    // blocking other loads for this placement.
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
                    // A close ends the show cycle: open ads held by OpenAdManager are released and
                    // this placement is freed. A new caching round then starts, with 1 passed for
                    // a fallback source and 2 otherwise.
                    OpenAdManager.getInstance().releaseAll();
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
            });
            appOpenAd.setRevenueListener(new MaxAdRevenueListener() {
                @Override
                public void onAdRevenuePaid(@NonNull MaxAd ad) {
                    RevenueTracker.reportMaxRevenue(MaxAppOpenController.this, ad);
                }
            });

            // If anything in the try block throws, the catch reports code -17 and calls release,
            // so the placement is not left marked busy.
            appOpenAd.loadAd();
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
        // showAd runs only on a ready instance. Otherwise AD_NOT_READY goes through onShowFailed2
        // with true, which releases the placement and recaches.
        if (appOpenAd != null && appOpenAd.isReady()){
            appOpenAd.showAd();
            MaxAdCache.setReleased(placement.getPlacementId(), false);
            AdTracker.trackFilled(adConfig, placement, MaxAppOpenController.this);
        } else {
            onShowFailed2(MaxAdapterError.AD_NOT_READY.getErrorCode(), MaxAdapterError.AD_NOT_READY.getErrorMessage(), true);
        }
    }

    @Override
    public void onShowFailed2(int errorCode, String errorMessage, boolean isNeedCallFailure) {
        super.onShowFailed2(errorCode, errorMessage, isNeedCallFailure);
        // Only failures passed with true release the placement and start a caching round; with
        // false, only the superclass handling runs.
        if (isNeedCallFailure){
            OpenAdManager.getInstance().releaseAll();
            release();
            MagnetCore.getInstance().startAdCaching(request, placement.isFallbackSource() ? 1 : 2);
        }
    }
}
