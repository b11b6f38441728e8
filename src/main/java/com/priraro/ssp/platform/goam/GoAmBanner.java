/*
 * Wraps an Ad Manager banner view as one ad source of the platform's base ad type. load creates or
 * reuses the banner view, attaches a listener and starts the request. The listener reports the
 * outcome through deliverResponse or deliverFailure and forwards clicks and impressions to the
 * show callback. onRenderAd then moves the loaded banner into an inflated AdcView container that
 * the caller displays. onDestroy releases both views and clears the load and show callbacks.
 */
package com.priraro.ssp.platform.goam;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.brarinex.base.AppThread;
import com.priraro.ssp.R;
import com.priraro.ssp.bean.AdGroupConfig;
import com.priraro.ssp.bean.AdSourceConfig;
import com.priraro.ssp.platform.go.AdmobBaseAd;
import com.priraro.ssp.request.AdResponse;
import com.priraro.ssp.request.MagnetRequest;
import com.priraro.ssp.taichi.RevenueTracker;
import com.priraro.ssp.track.AdTracker;
import com.priraro.ssp.ui.AdcView;

public class GoAmBanner extends AdmobBaseAd {

    /**
     * Banner view shared by load, render, pause, resume and destroy; it is null before the first
     * load, after a failed load and after onDestroy.
     */
    private AdManagerAdView adView3;

    public GoAmBanner(AdGroupConfig spaceId2, AdSourceConfig placement, MagnetRequest request) {
        super(spaceId2, placement, request);
    }

    @Override
    public String getEVLAdFormat() {
        return "Banner";
    }

    @Override
    public String getAdUnitName() {
        // Returns the response id of the last loaded response, not the configured unit id, and
        // null until a response exists.
        if (adView3 != null
                && adView3.getResponseInfo() != null) {
            return adView3.getResponseInfo().getResponseId();
        }
        return null;
    }

    @Override
    public void onDestroy() {
        // Destroys the SDK banner and detaches it from whichever container holds it, then releases
        // and detaches the AdcView container. Clearing the callbacks afterwards means later SDK
        // clicks or impressions find a null showCallback and are not forwarded.
        if (adView3 != null) {
            adView3.destroy();
            ViewGroup parent = (ViewGroup) adView3.getParent();
            if (parent != null) {
                parent.removeView(adView3);
            }
            this.adView3 = null;
        }
        if (adView != null) {
            adView.release();
            ViewGroup parent = (ViewGroup) adView.getParent();
            if (parent != null) {
                parent.removeView(adView);
            }
            this.adView = null;
        }
        loadListener = null;
        showCallback = null;
    }

    @Override
    public void onPause() {
        // Lifecycle calls go to the base class first and then to the banner; they do nothing to
        // the banner when no view exists yet.
        super.onPause();
        if (adView3 != null) {
            adView3.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView3 != null) {
            adView3.resume();
        }
    }

    @Override
    public String getAdapterClassName() {
        if (adView3 != null
                && adView3.getResponseInfo() != null) {
            return adView3.getResponseInfo().getMediationAdapterClassName();
        }
        return null;
    }

    @Override
    public void load(@Nullable Activity activity) {
        // The view is created once and reused by later loads, so its size and unit id come from the
        // placement only when it is first created; the SDK takes a unit id only once per view.
        if (adView3 == null) {
            // Uses the application main context rather than the activity argument, which may be
            // null, so the view can be built before any activity is known.
            adView3 = new AdManagerAdView(AppThread.getMainContext());
            AdSize adSize = getAdSize(placementConfig.getSpaceId());
            adView3.setAdSize(adSize);
            adView3.setAdUnitId(placement.getPlacementId());
        }
        AdManagerAdRequest adRequest = new AdManagerAdRequest.Builder().build();
        // A new listener replaces the previous one on every load, so its callbacks serve only the
        // current request.
        adView3.setAdListener(new AdListener() {
            @Override
            public void onAdClicked() {
                super.onAdClicked();
                if (showCallback != null) {
                    showCallback.onAdClicked();
                }
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);

                deliverFailure(loadAdError.getCode(), loadAdError.getMessage(), true);
                // After the failure is reported, the view is destroyed and dropped, so the next
                // load builds a fresh view and sets its size and unit id again.
                if (adView3 != null) {
                    adView3.destroy();
                    adView3 = null;
                }
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
                if (showCallback != null) {
                    showCallback.onAdImpression();
                }
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();

                deliverResponse(AdResponse.createSuccess(placementConfig, placement, GoAmBanner.this));
                // The paid listener is attached on each successful load, and every paid event is
                // reported to RevenueTracker with this adapter.
                adView3.setOnPaidEventListener(new OnPaidEventListener() {
                    @Override
                    public void onPaidEvent(@NonNull AdValue adValue) {
                        RevenueTracker.reportGoRevenue(GoAmBanner.this, adValue);
                    }
                });
            }


            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }
        });

        adView3.loadAd(adRequest);
        // The request is tracked as soon as loadAd is issued, before the SDK answers.
        AdTracker.trackClientRequest(placementConfig, placement, GoAmBanner.this);
    }

    @NonNull
    public AdSize getAdSize(String spaceId) {
        // Size comes only from the placement's width and height. For example, 320x50 maps to the
        // BANNER constant, 300x250 builds a custom 300x250 size, and a zero or negative dimension
        // such as 0x90 falls back to BANNER.
        int adWidth = placement.getAdWidth();
        int adHeight = placement.getAdHeight();

        if (adWidth == 320 && adHeight == 50) { // standard banner size
            return AdSize.BANNER;
        } else if (adWidth > 0 && adHeight > 0) {
            return new AdSize(adWidth, adHeight);
        } else {
            return AdSize.BANNER;
        }
    }

    @Override
    public void onRenderAd(Activity activity, String spaceId, int contentResId) {
        super.onRenderAd(activity, spaceId, contentResId);
        // The container is inflated with a null root, so it is not attached anywhere yet; the
        // caller places it.
        adView = (AdcView) LayoutInflater.from(activity).inflate(R.layout.magnet_ad_content_container, null);
        adView.setAdSource("GO-AM-App");
        adView.setSpaceId(spaceId);
        adView.removeAllViews();
        // An Android view can have only one parent, so the banner is pulled out of any container
        // from an earlier render before being added here. removeAllViews empties that old
        // container completely.
        if (adView3 != null) {
            ViewParent parent = adView3.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeAllViews();
            }
        }
        adView.addView(this.adView3);
        showCallback = getShowCallback();

        // Fill is tracked only when adConfig is set.
        if (adConfig != null) {
            AdTracker.trackFilled(adConfig, placement, GoAmBanner.this);
        }
    }


}
