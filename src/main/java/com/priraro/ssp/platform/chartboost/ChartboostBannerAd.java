/*
 * Chartboost banner adapter: load builds a Banner on the app main context and caches it, and the
 * SDK callback turns the cache result into a response or a failure for the request. onRenderAd
 * wraps the banner in an inflated AdcView, stores the show listener and forces the banner to show.
 * Show-error, click and impression events reach that listener only while showCallback is set, so
 * events before rendering or after onDestroy are dropped. onDestroy detaches the banner and the
 * container and clears both listeners.
 */
package com.priraro.ssp.platform.chartboost;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chartboost.sdk.ads.Banner;
import com.chartboost.sdk.callbacks.BannerCallback;
import com.chartboost.sdk.events.CacheError;
import com.chartboost.sdk.events.CacheEvent;
import com.chartboost.sdk.events.ClickError;
import com.chartboost.sdk.events.ClickEvent;
import com.chartboost.sdk.events.ImpressionEvent;
import com.chartboost.sdk.events.ShowError;
import com.chartboost.sdk.events.ShowEvent;
import com.brarinex.base.AppThread;
import com.priraro.ssp.R;
import com.priraro.ssp.bean.AdGroupConfig;
import com.priraro.ssp.bean.AdSourceConfig;
import com.priraro.ssp.request.AdRequestListener;
import com.priraro.ssp.request.AdResponse;
import com.priraro.ssp.request.MagnetRequest;
import com.priraro.ssp.track.AdTracker;
import com.priraro.ssp.ui.AdcView;

public class ChartboostBannerAd extends ChartboostAd {

    /**
     * Set by load and cleared by onDestroy; while it is null, onRenderAd returns without building
     * any view.
     */
    private Banner banner;

    public ChartboostBannerAd(AdGroupConfig adData, AdSourceConfig adConfig, MagnetRequest request) {
        super(adData, adConfig, request);
    }

    @Override
    public String getEVLAdFormat() {
        return "Banner";
    }

    @Override
    public void onDestroy() {
        // The banner is detached from the SDK first and then removed from whatever parent holds
        // it, so no view keeps a reference to it after destroy.
        if (banner != null) {
            banner.detach();
            ViewGroup parent = (ViewGroup) ((View) banner).getParent();
            if (parent != null) {
                parent.removeView(banner);
            }
            banner = null;
        }

        // The container is released and removed from its parent in the same way, then nulled so a
        // later render starts from a fresh inflate.
        if (adView != null) {
            adView.release();
            ViewGroup parent = (ViewGroup) adView.getParent();
            if (parent != null) {
                parent.removeView(adView);
            }
            adView = null;
        }

        // Clearing both listeners stops any SDK callback that arrives after destroy from reaching
        // the request.
        loadListener = null;
        showCallback = null;
    }

    /**
     * The activity argument is not used; the banner is built on the app main context, and each
     * call replaces the banner field with a new instance.
     */
    @Override
    public void load(@Nullable Activity activity) {
        //创建对象
        banner = new Banner(AppThread.getMainContext(), placement.getPlacementId(), Banner.BannerSize.STANDARD, new BannerCallback() {

            @Override
            public void onAdLoaded(@NonNull CacheEvent event, @Nullable CacheError errorCache) {
                // A null CacheError means success: the Chartboost ad ID replaces the UUID in adId,
                // then a success response built from this adapter's configs is delivered.
                if (errorCache == null) {
                    adId = event.getAdID();
                    notifyLoaded(ChartboostBannerAd.this, AdResponse.createSuccess(getAdData(ChartboostBannerAd.this), getAdConfig(ChartboostBannerAd.this), ChartboostBannerAd.this));
                } else {
                    // Cache failures pass the SDK error code and text with tracking enabled.
                    handleAdError(ChartboostBannerAd.this, errorCache.getCode().getErrorCode(), errorCache.toString(), true);
                }
            }

            @Override
            public void onAdRequestedToShow(@NonNull ShowEvent event) {
            }

            @Override
            public void onAdShown(@NonNull ShowEvent event, @Nullable ShowError error) {
                // showCallback is set only in onRenderAd, so a show error before rendering is
                // dropped; an error with no code is reported as -1.
                if (error != null && getShowCheckRequest(ChartboostBannerAd.this) != null) {
                    ShowError.Code code = error.getCode();
                    getShowErrorRequest(ChartboostBannerAd.this).onAdFailed(code != null ? code.getErrorCode() : -1, error.toString());
                }
            }

            @Override
            public void onAdClicked(@NonNull ClickEvent event, @Nullable ClickError error) {
                // With no show listener the click is ignored, and a click carrying an error is not
                // reported either.
                if (getClickCheckRequest(ChartboostBannerAd.this) == null) return;

                if (error == null) {
                    getClickRequest(ChartboostBannerAd.this).onAdClicked();
                }
            }

            @Override
            public void onImpressionRecorded(@NonNull ImpressionEvent event) {
                // Impressions are forwarded only while a show listener is set.
                if (getImpressionCheckRequest(ChartboostBannerAd.this) != null) {
                    getImpressionRequest(ChartboostBannerAd.this).onAdImpression();
                }
            }
        }, null);

        //开始请求
        banner.cache();
        // The request is tracked as soon as cache() is issued, not when the cache result arrives.
        AdTracker.trackClientRequest(placementConfig, placement, this);
    }

    @Override
    public void onRenderAd(Activity activity, String spaceId, int lauoutId) {
        super.onRenderAd(activity, spaceId, lauoutId);

        // Rendering before a successful load, or after destroy, does nothing beyond the super
        // call.
        if (banner == null) return;

        // Inflated with no parent; removeAllViews on the container then leaves the banner as its
        // only child.
        adView = (AdcView) LayoutInflater.from(activity).inflate(R.layout.magnet_ad_content_container, null);
        adView.setAdSource("");
        adView.setSpaceId(spaceId);
        adView.removeAllViews();
        adView.addView(banner);

        // Stored before banner.show() so that show, impression and click events fired by showing
        // find the listener.
        showCallback = getShowCallback();

        //强制展示
        banner.show();

        // Fill is tracked after show() has been requested, not after the SDK confirms the show.
        AdTracker.trackFilled(adConfig, placement, this);
    }

    /**
     * These static helpers take the instance explicitly so the anonymous BannerCallback can reach
     * its delivery methods and fields through them.
     */
    public static void handleAdError(ChartboostBannerAd instance, int errorCode, String errorMessage, boolean isTrack) {
        instance.deliverFailure(errorCode, errorMessage, isTrack);
    }

    public static void notifyLoaded(ChartboostBannerAd instance, AdResponse adResponse) {
        instance.deliverResponse(adResponse);
    }

    public static AdGroupConfig getAdData(ChartboostBannerAd instance) {
        return instance.placementConfig;
    }

    public static AdSourceConfig getAdConfig(ChartboostBannerAd instance) {
        return instance.placement;
    }

    ///////////////////以下的几个内部回调方法用于给banner提供回调代理//////////////////////
    public static AdRequestListener getShowCheckRequest(ChartboostBannerAd instance) {
        // Each check getter and its action getter return the same showCallback field, so a check
        // followed by the action reads the field twice.
        return instance.showCallback;
    }

    public static AdRequestListener getShowErrorRequest(ChartboostBannerAd instance) {
        return instance.showCallback;
    }

    public static AdRequestListener getClickCheckRequest(ChartboostBannerAd instance) {
        return instance.showCallback;
    }

    public static AdRequestListener getClickRequest(ChartboostBannerAd instance) {
        return instance.showCallback;
    }

    public static AdRequestListener getImpressionCheckRequest(ChartboostBannerAd instance) {
        return instance.showCallback;
    }

    public static AdRequestListener getImpressionRequest(ChartboostBannerAd instance) {
        return instance.showCallback;
    }

}
