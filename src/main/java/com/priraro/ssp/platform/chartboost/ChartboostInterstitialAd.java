/*
 * Chartboost interstitial adapter: load creates an Interstitial for the placement ID and caches
 * it, and the SDK callback turns the cache result into a response or a failure for the request.
 * onRenderAd stores the show listener and forces the interstitial to show. Show-error, click,
 * impression and dismiss events reach that listener only while showCallback is set, which runs
 * from rendering until onDestroy. No view is built here, so destroy only drops references and
 * listeners.
 */
package com.priraro.ssp.platform.chartboost;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chartboost.sdk.ads.Interstitial;
import com.chartboost.sdk.callbacks.InterstitialCallback;
import com.chartboost.sdk.events.CacheError;
import com.chartboost.sdk.events.CacheEvent;
import com.chartboost.sdk.events.ClickError;
import com.chartboost.sdk.events.ClickEvent;
import com.chartboost.sdk.events.DismissEvent;
import com.chartboost.sdk.events.ImpressionEvent;
import com.chartboost.sdk.events.ShowError;
import com.chartboost.sdk.events.ShowEvent;
import com.priraro.ssp.bean.AdGroupConfig;
import com.priraro.ssp.bean.AdSourceConfig;
import com.priraro.ssp.request.AdRequestListener;
import com.priraro.ssp.request.AdResponse;
import com.priraro.ssp.request.MagnetRequest;
import com.priraro.ssp.track.AdTracker;

public class ChartboostInterstitialAd extends ChartboostAd {

    /**
     * Set by load and cleared by onDestroy; onRenderAd returns early while it is null.
     */
    private Interstitial interstitial;

    public ChartboostInterstitialAd(AdGroupConfig adData, AdSourceConfig adConfig, MagnetRequest request) {
        super(adData, adConfig, request);
    }

    @Override
    public String getEVLAdFormat() {
        return "Interstitial";
    }

    @Override
    public void onDestroy() {
        // No view was added by this adapter, so dropping the reference and both listeners is all
        // the cleanup; SDK callbacks after this find no listener.
        interstitial = null;
        loadListener = null;
        showCallback = null;
    }

    /**
     * The activity argument is not used, and each call replaces the interstitial field with a new
     * instance.
     */
    @Override
    public void load(@Nullable Activity activity) {
        //创建对象
        interstitial = new Interstitial(placement.getPlacementId(), new InterstitialCallback() {

            @Override
            public void onAdLoaded(@NonNull CacheEvent event, @Nullable CacheError errorCache) {
                // A null CacheError means success: the Chartboost ad ID replaces the UUID in adId
                // and a success response built from this adapter's configs is delivered.
                if (errorCache == null) {
                    adId = event.getAdID();
                    handleAdResponse(ChartboostInterstitialAd.this, AdResponse.createSuccess(getAdData(ChartboostInterstitialAd.this), getAdConfig(ChartboostInterstitialAd.this), ChartboostInterstitialAd.this));
                } else {
                    // Cache failures pass the SDK error code and text with tracking enabled.
                    handleAdError(ChartboostInterstitialAd.this, errorCache.getCode().getErrorCode(), errorCache.toString(), true);
                }
            }

            @Override
            public void onAdRequestedToShow(@NonNull ShowEvent event) {
            }

            @Override
            public void onAdShown(@NonNull ShowEvent event, @Nullable ShowError error) {
                // showCallback is only set in onRenderAd, so a show error before rendering is
                // dropped; an error with no code is reported as -1.
                if (error != null && getShowCheckRequest(ChartboostInterstitialAd.this) != null) {
                    ShowError.Code code = error.getCode();
                    getShowRequest(ChartboostInterstitialAd.this).onAdFailed(code != null ? code.getErrorCode() : -1, error.toString());
                }
            }

            @Override
            public void onAdClicked(@NonNull ClickEvent event, @Nullable ClickError error) {
                // With no show listener the click is ignored, and a click carrying an error is not
                // reported either.
                if (getClickCheckRequest(ChartboostInterstitialAd.this) == null) return;

                if (error == null) {
                    getClickRequest(ChartboostInterstitialAd.this).onAdClicked();
                }
            }

            @Override
            public void onImpressionRecorded(@NonNull ImpressionEvent event) {
                // Impressions are forwarded only while a show listener is set.
                if (getImpressionCheckRequest(ChartboostInterstitialAd.this) != null) {
                    getImpressionRequest(ChartboostInterstitialAd.this).onAdImpression();
                }
            }

            @Override
            public void onAdDismiss(@NonNull DismissEvent event) {
                // Dismissal is reported to the listener as onAdClosed, and only while a show
                // listener is set.
                if (getDismissCheckRequest(ChartboostInterstitialAd.this) != null) {
                    getDismissRequest(ChartboostInterstitialAd.this).onAdClosed();
                }
            }
        }, null);

        //开始请求
        interstitial.cache();
        // The request is tracked as soon as cache() is issued, not when the cache result arrives.
        AdTracker.trackClientRequest(placementConfig, placement, this);
    }

    @Override
    public void onRenderAd(Activity activity, String spaceId, int lauoutId) {
        super.onRenderAd(activity, spaceId, lauoutId);

        // Rendering before a successful load, or after destroy, does nothing beyond the super
        // call.
        if (interstitial == null) return;

        // Stored before interstitial.show() so every event the show fires, including the dismiss
        // that ends it, finds the listener.
        showCallback = getShowCallback();

        //强制展示
        interstitial.show();
    }

    /**
     * These static helpers take the instance explicitly so the anonymous InterstitialCallback can
     * reach its delivery methods and fields through them.
     */
    public static void handleAdError(ChartboostInterstitialAd instance, int errorCode, String errorMessage, boolean isTrack) {
        instance.deliverFailure(errorCode, errorMessage, isTrack);
    }

    public static void handleAdResponse(ChartboostInterstitialAd instance, AdResponse adResponse) {
        instance.deliverResponse(adResponse);
    }

    public static AdGroupConfig getAdData(ChartboostInterstitialAd instance) {
        return instance.placementConfig;
    }

    public static AdSourceConfig getAdConfig(ChartboostInterstitialAd instance) {
        return instance.placement;
    }

    ///////////////////以下的几个内部回调方法用于给Interstitial提供回调代理//////////////////////
    public static AdRequestListener getShowCheckRequest(ChartboostInterstitialAd instance) {
        // Each check getter and its action getter return the same showCallback field, so a check
        // followed by the action reads the field twice.
        return instance.showCallback;
    }

    public static AdRequestListener getShowRequest(ChartboostInterstitialAd instance) {
        return instance.showCallback;
    }

    public static AdRequestListener getClickCheckRequest(ChartboostInterstitialAd instance) {
        return instance.showCallback;
    }

    public static AdRequestListener getClickRequest(ChartboostInterstitialAd instance) {
        return instance.showCallback;
    }

    public static AdRequestListener getImpressionCheckRequest(ChartboostInterstitialAd instance) {
        return instance.showCallback;
    }

    public static AdRequestListener getImpressionRequest(ChartboostInterstitialAd instance) {
        return instance.showCallback;
    }

    public static AdRequestListener getDismissCheckRequest(ChartboostInterstitialAd instance) {
        // The dismiss pair also returns showCallback, so closing goes to the same listener as show
        // errors, clicks and impressions.
        return instance.showCallback;
    }

    public static AdRequestListener getDismissRequest(ChartboostInterstitialAd instance) {
        return instance.showCallback;
    }

}
