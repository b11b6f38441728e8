/*
 * Loads one AppLovin MAX banner view for a placement and, on render, places it in an inflated
 * AdcView container for the host. load creates the MaxAdView once with the context from
 * AppThread.getMainContext. It wires the load, click and display-failure callbacks plus revenue
 * reporting, then starts the load. A loaded MaxAd is stored with setMaxAd before the success
 * response is delivered. onRenderAd must follow a load, since a null bannerView makes it report a
 * show failure. onDestroy tears down both views and clears the callbacks, so the controller holds
 * no view afterwards.
 */
package com.priraro.ssp.platform.max;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.brarinex.base.AppThread;
import com.priraro.ssp.R;
import com.priraro.ssp.bean.AdGroupConfig;
import com.priraro.ssp.bean.AdSourceConfig;
import com.priraro.ssp.request.AdResponse;
import com.priraro.ssp.request.MagnetRequest;
import com.priraro.ssp.taichi.RevenueTracker;
import com.priraro.ssp.track.AdTracker;
import com.priraro.ssp.ui.AdcView;
import com.priraro.ssp.util.SystemUtils;

/**
 * MAX banner. The banner view is loaded with the app context and attached to an AdcView
 * container on render; the impression is counted when the container is on screen.
 */
public class MaxBannerController extends MaxAdController {
    /**
     * Created on the first load and reused by later loads; it is null again after onDestroy, which
     * makes onRenderAd fail.
     */
    private MaxAdView bannerView;

    public MaxBannerController(AdGroupConfig placementConfig, AdSourceConfig placement, MagnetRequest request) {
        super(placementConfig, placement, request);
    }

    @Override
    public String getEVLAdFormat() {
        return "Banner";
    }

    @Override
    public void load(@Nullable Activity activity) {
        // A second load call reuses the existing view, replaces its listener and loads again into
        // it, rather than building a new view.
        if (bannerView == null) {
            bannerView = new MaxAdView(placement.getPlacementId(), AppThread.getMainContext());
        }
        // The listener is set on every load so callbacks reach this controller. Only load success,
        // load failure, click and display failure do anything; the other events are left empty.
        bannerView.setListener(new MaxAdViewAdListener() {
            @Override
            public void onAdLoaded(@NonNull MaxAd maxAd) {
                setMaxAd(maxAd);
                deliverResponse(AdResponse.createSuccess(placementConfig, placement, MaxBannerController.this));
            }

            @Override
            public void onAdLoadFailed(@NonNull String s, @NonNull MaxError maxError) {
                // The string argument s is not used; only the MAX error code and message go to the
                // failure.
                deliverFailure(maxError.getCode(), maxError.getMessage(), true);
            }

            @Override
            public void onAdDisplayed(@NonNull MaxAd maxAd) {
            }

            @Override
            public void onAdHidden(@NonNull MaxAd maxAd) {
            }

            @Override
            public void onAdClicked(@NonNull MaxAd maxAd) {
                if (showCallback != null) {
                    showCallback.onAdClicked();
                }
            }

            @Override
            public void onAdDisplayFailed(@NonNull MaxAd maxAd, @NonNull MaxError maxError) {
                onShowFailed2(maxError.getCode(), maxError.getMessage(), true);
            }

            @Override
            public void onAdExpanded(@NonNull MaxAd maxAd) {
            }

            @Override
            public void onAdCollapsed(@NonNull MaxAd maxAd) {
            }
        });
        // Each paid event the view reports goes to RevenueTracker with this controller as the ad.
        bannerView.setRevenueListener(ad -> RevenueTracker.reportMaxRevenue(MaxBannerController.this, ad));
        bannerView.loadAd();
        // The client request is tracked right after the load starts, before any listener callback
        // can arrive.
        AdTracker.trackClientRequest(placementConfig, placement, this);
    }

    @Override
    public void onRenderAd(Activity activity, String spaceId, int position) {
        super.onRenderAd(activity, spaceId, position);
        if (bannerView == null) {
            // -1 is the code used here for a render with no banner view to show.
            onShowFailed2(-1, "Applovin banner ad render failed", true);
            return;
        }
        adView = (AdcView) LayoutInflater.from(activity).inflate(R.layout.magnet_ad_content_container, null);
        adView.setAdSource("AL-MAX");
        adView.setSpaceId(spaceId);
        // A view can have only one parent, so the banner is detached from any earlier container
        // first. Android throws IllegalStateException when a view that still has a parent is added
        // again.
        if (bannerView.getParent() instanceof ViewGroup) {
            ((ViewGroup) bannerView.getParent()).removeView(bannerView);
        }
        // The container gets the banner at full width and 50 dp tall, converted to pixels by
        // dpToPx for the given activity.
        adView.addView(bannerView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, SystemUtils.dpToPx(activity, 50)));
        // The show callback is read before bindAd, so clicks and failures after binding have a
        // target.
        showCallback = getShowCallback();
        adView.bindAd(this);
        // Filled is tracked with adConfig, while the load tracking uses placementConfig.
        AdTracker.trackFilled(adConfig, placement, this);
    }

    @Override
    public void onDestroy() {
        if (bannerView != null) {
            // The SDK view is destroyed first, then detached from whatever container still holds
            // it.
            bannerView.destroy();
            if (bannerView.getParent() instanceof ViewGroup) {
                ((ViewGroup) bannerView.getParent()).removeView(bannerView);
            }
            bannerView = null;
        }
        if (adView != null) {
            adView.release();
            if (adView.getParent() instanceof ViewGroup) {
                ((ViewGroup) adView.getParent()).removeView(adView);
            }
            adView = null;
        }
        // Clearing these drops this controller's hold on the host's load and show listeners.
        loadListener = null;
        showCallback = null;
        uniformAd = null;
    }
}
