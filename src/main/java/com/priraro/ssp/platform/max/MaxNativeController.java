/*
 * Loads and renders a MAX native ad for one placement, with no shared cache. Each load creates a
 * MaxNativeAdLoader whose listener keeps the latest loaded MaxAd and reports success or failure.
 * onRenderAdWithParams inflates a container, binds the ad's fields to the given layout, renders
 * the ad through the same loader and attaches it, so it needs a prior successful load. onDestroy
 * frees the ad, the loader and the container.
 */
package com.priraro.ssp.platform.max;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.nativeAds.MaxNativeAdListener;
import com.applovin.mediation.nativeAds.MaxNativeAdLoader;
import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.applovin.mediation.nativeAds.MaxNativeAdViewBinder;
import com.brarinex.base.AppThread;
import com.priraro.ssp.R;
import com.priraro.ssp.bean.AdGroupConfig;
import com.priraro.ssp.bean.AdSourceConfig;
import com.priraro.ssp.request.AdResponse;
import com.priraro.ssp.request.MagnetRequest;
import com.priraro.ssp.taichi.RevenueTracker;
import com.priraro.ssp.track.AdTracker;
import com.priraro.ssp.ui.AdcView;

public class MaxNativeController extends MaxAdController {
    private MaxNativeAdLoader nativeAdLoader;
    private MaxAd nativeAd;

    public MaxNativeController(AdGroupConfig placementConfig, AdSourceConfig placement, MagnetRequest request){
        super(placementConfig, placement, request);
    }

    @Override
    public String getEVLAdFormat() {
        return "Native";
    }

    @Override
    public void onDestroy() {
        // The loaded ad is destroyed through its loader before the loader itself is destroyed.
        if (nativeAd != null && nativeAdLoader != null){
            nativeAdLoader.destroy(nativeAd);
        }
        if (nativeAdLoader != null){
            nativeAdLoader.destroy();
        }
        // adView is nulled after release, so a second onDestroy skips this block.
        if (adView != null){
            adView.release();
            adView.removeAllViews();
            adView = null;
        }
        uniformAd = null;
        showCallback = null;
    }

    @Override
    public void load(@Nullable Activity activity) {
        // Falls back to the context from AppThread.getMainContext when no Activity is given, so a
        // load can start without one.
        Context context = activity == null ? AppThread.getMainContext() : activity;
        // Each load creates a fresh loader for the placement ID; clicks and revenue from it are
        // reported against this controller.
        nativeAdLoader = new MaxNativeAdLoader(placement.getPlacementId(), context);
        nativeAdLoader.setNativeAdListener(new MaxNativeAdListener() {
            @Override
            public void onNativeAdClicked(@NonNull MaxAd ad) {
                super.onNativeAdClicked(ad);
                if (showCallback != null){
                    showCallback.onAdClicked();
                }
            }

            @Override
            public void onNativeAdExpired(@NonNull MaxAd ad) {
                super.onNativeAdExpired(ad);
            }

            @Override
            public void onNativeAdLoadFailed(@NonNull String adUnitId, @NonNull MaxError error) {
                super.onNativeAdLoadFailed(adUnitId, error);
                // A load failure only reports the MAX code and message; there is no cache flag to
                // clear here.
                deliverFailure(error.getCode(), error.getMessage(), true);
            }

            @Override
            public void onNativeAdLoaded(@Nullable MaxNativeAdView nativeAdView, @NonNull MaxAd ad) {
                super.onNativeAdLoaded(nativeAdView, ad);
                // Release the previously loaded ad before keeping the new one
                if (nativeAd != null){
                    nativeAdLoader.destroy(nativeAd);
                }
                nativeAd = ad;
                // setMaxAd runs before deliverResponse, so the ad is already set when the success
                // response goes out.
                setMaxAd(ad);
                deliverResponse(AdResponse.createSuccess(placementConfig, placement, MaxNativeController.this));
            }
        });
        nativeAdLoader.setRevenueListener(new MaxAdRevenueListener() {
            @Override
            public void onAdRevenuePaid(@NonNull MaxAd ad) {
                RevenueTracker.reportMaxRevenue(MaxNativeController.this, ad);
            }
        });
        nativeAdLoader.loadAd();
        AdTracker.trackClientRequest(placementConfig, placement, this);
    }

    @Override
    public void onRenderAdWithParams(Activity activity, String aspectMode, int layoutId, ViewGroup.LayoutParams layoutParams) {
        super.onRenderAdWithParams(activity, aspectMode, layoutId, layoutParams);
        // The container is inflated with no parent and labelled with the source string, with the
        // aspect mode as its space ID.
        adView = (AdcView) LayoutInflater.from(activity).inflate(R.layout.magnet_ad_content_container, null);
        adView.setAdSource("AL-MAX");
        adView.setSpaceId(aspectMode);
        // nativeAd must be non-null here, so render needs a successful load first. An expired ad
        // is destroyed and reported with code -1 instead of being rendered.
        if (nativeAd.getNativeAd() != null && nativeAd.getNativeAd().isExpired()){
            nativeAdLoader.destroy(nativeAd);
            onShowFailed2(-1, "Applovin native ad is expired", true);
            return;
        }
        // The binder maps title, media, options container and call-to-action views in layoutId to
        // the ad's fields, so that layout must hold views with these IDs.
        MaxNativeAdViewBinder binder = new MaxNativeAdViewBinder.Builder(layoutId)
                .setTitleTextViewId(R.id.adc_tv_title)
                .setMediaContentViewGroupId(R.id.adc_media_view)
                .setOptionsContentViewGroupId(R.id.adc_choices_container)
                .setCallToActionButtonId(R.id.adc_btn_cta)
                .build();
        MaxNativeAdView applovinNativeAdView = new MaxNativeAdView(binder, AppThread.getMainContext());
        // The loader fills the new MaxNativeAdView with the ad's assets before it joins the
        // container. The show callback is fetched before bindAd and trackFilled run.
        nativeAdLoader.render(applovinNativeAdView, nativeAd);
        adView.addView(applovinNativeAdView);
        showCallback = getShowCallback();
        adView.bindAd(this);
        AdTracker.trackFilled(adConfig, placement, this);
    }
}
