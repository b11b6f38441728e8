/*
 * Loads and shows an AppLovin MAX interstitial whose SDK object is shared per placement id through
 * MaxAdCache. load needs an Activity and refuses while a cached ad for the placement is marked in
 * use. Otherwise it reuses or creates the SDK object, marks the entry not released and attaches
 * this controller's listener before loading. onRenderAd shows the ad only when it is ready. A
 * close, a load failure or a show failure with release set calls release, which flags the
 * placement released and drops this controller's references. A close or such a show failure also
 * starts ad caching again for the request.
 */
package com.priraro.ssp.platform.max;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.adapter.MaxAdapterError;
import com.priraro.ssp.MagnetCore;
import com.priraro.ssp.bean.AdGroupConfig;
import com.priraro.ssp.bean.AdSourceConfig;
import com.priraro.ssp.request.AdResponse;
import com.priraro.ssp.request.MagnetRequest;
import com.priraro.ssp.taichi.RevenueTracker;
import com.priraro.ssp.track.AdTracker;

/**
 * MAX interstitial. Like the other MAX full-screen formats, the SDK instance is kept per placement
 * in MaxAdCache.
 */
public class MaxInterstitialAd extends MaxAdController {
    /**
     * Taken from MaxAdCache at each load, so it may be an object that another controller created
     * for the same placement.
     */
    private com.applovin.mediation.ads.MaxInterstitialAd interstitialAd;

    public MaxInterstitialAd(AdGroupConfig placementConfig, AdSourceConfig placement, MagnetRequest request) {
        super(placementConfig, placement, request);
    }

    @Override
    public String getEVLAdFormat() {
        return "Interstitial";
    }

    @Override
    public void onDestroy() {
        // The cached SDK object for the placement is handed to MaxAdCache.destroyAd before this
        // controller's own references are dropped.
        MaxAdCache.destroyAd(placement.getPlacementId());
        release();
    }

    private void release() {
        // Only the released flag is changed in MaxAdCache here; the controller's own fields are
        // then nulled.
        MaxAdCache.setReleased(placement.getPlacementId(), true);
        interstitialAd = null;
        showCallback = null;
        uniformAd = null;
    }

    @Override
    public void load(@Nullable Activity activity) {
        if (activity == null) {
            // -19 is the code for a load without an Activity, which the interstitial constructor
            // below needs.
            deliverFailure(-19, "requires an Activity context", false);
            return;
        }
        String cacheKey = placement.getPlacementId();
        interstitialAd = (com.applovin.mediation.ads.MaxInterstitialAd) MaxAdCache.getAd(cacheKey);
        // Both conditions must hold to refuse: a cached object that is not in use, or no cached
        // object, lets the load go on.
        if (MaxAdCache.isInUse(cacheKey) && interstitialAd != null) {
            deliverFailure(-23, "MAX ad is existed", false);
            return;
        }
        try {
            // The entry is marked not released before loading; release and onRenderAd are the
            // other places that set this flag.
            MaxAdCache.setReleased(cacheKey, false);
            if (interstitialAd == null) {
                // Stored under the placement id, so later loads for the same placement get this
                // object back from getAd.
                interstitialAd = new com.applovin.mediation.ads.MaxInterstitialAd(cacheKey, activity);
                MaxAdCache.putAd(cacheKey, interstitialAd);
            }
            // Setting the listener on every load points a reused object's callbacks at this
            // controller instead of the one that loaded it before.
            interstitialAd.setListener(new MaxAdListener() {
                @Override
                public void onAdLoaded(@NonNull MaxAd maxAd) {
                    setMaxAd(maxAd);
                    deliverResponse(AdResponse.createSuccess(placementConfig, placement, MaxInterstitialAd.this));
                }

                @Override
                public void onAdLoadFailed(@NonNull String s, @NonNull MaxError maxError) {
                    // After the failure is delivered, release drops the object from this
                    // controller; unlike a close, no recaching starts here.
                    deliverFailure(maxError.getCode(), maxError.getMessage(), true);
                    release();
                }

                @Override
                public void onAdDisplayed(@NonNull MaxAd maxAd) {
                    if (showCallback != null) {
                        showCallback.onAdImpression();
                    }
                }

                @Override
                public void onAdHidden(@NonNull MaxAd maxAd) {
                    if (showCallback != null) {
                        showCallback.onAdClosed();
                    }
                    // release runs after onAdClosed so the callback is still set when the close is
                    // reported. Caching then restarts with 1 when the placement is a fallback
                    // source, otherwise 2.
                    release();
                    MagnetCore.getInstance().startAdCaching(request, placement.isFallbackSource() ? 1 : 2);
                }

                @Override
                public void onAdClicked(@NonNull MaxAd maxAd) {
                    if (showCallback != null) {
                        showCallback.onAdClicked();
                    }
                }

                @Override
                public void onAdDisplayFailed(@NonNull MaxAd maxAd, @NonNull MaxError maxError) {
                    // The full error string is passed here, where a load failure passes
                    // getMessage.
                    onShowFailed2(maxError.getCode(), maxError.toString(), true);
                }
            });
            interstitialAd.setRevenueListener(ad -> RevenueTracker.reportMaxRevenue(MaxInterstitialAd.this, ad));
            interstitialAd.loadAd();
            AdTracker.trackClientRequest(placementConfig, placement, this);
        } catch (Exception e) {
            deliverFailure(-17, e.getMessage(), false);
            release();
        }
    }

    @Override
    public void onRenderAd(Activity activity, String spaceId, int position) {
        super.onRenderAd(activity, spaceId, position);
        showCallback = getShowCallback();
        if (interstitialAd != null && interstitialAd.isReady()) {
            interstitialAd.showAd();
            // Showing marks the placement not released; it becomes released again once the ad is
            // hidden or a show fails with release set.
            MaxAdCache.setReleased(placement.getPlacementId(), false);
            AdTracker.trackFilled(adConfig, placement, this);
        } else {
            // An ad that is not ready, or was never loaded, is reported with MAX's AD_NOT_READY
            // code and message, with release set, so the override below also recaches.
            onShowFailed2(MaxAdapterError.AD_NOT_READY.getErrorCode(), MaxAdapterError.AD_NOT_READY.getErrorMessage(), true);
        }
    }

    @Override
    public void onShowFailed2(int code, String msg, boolean release) {
        super.onShowFailed2(code, msg, release);
        // Only a release request frees and recaches; with release false, only the base handling
        // runs.
        if (release) {
            release();
            MagnetCore.getInstance().startAdCaching(request, placement.isFallbackSource() ? 1 : 2);
        }
    }
}
