/*
 * Banner format. load asks AdColony for a banner-sized view for the placement ID and records the
 * client request. A fill stores the view and delivers a success response; a no-fill delivers
 * failure -17. Rendering later wraps the stored view in an inflated AdcView container and binds
 * it, so onRenderAd does nothing if no fill arrived. Click and close events go to showCallback,
 * which is refreshed at render time. onDestroy tears down the AdColony view, detaches the
 * container and drops both listeners.
 */
package com.priraro.ssp.platform.adcolony;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAdSize;
import com.adcolony.sdk.AdColonyAdView;
import com.adcolony.sdk.AdColonyAdViewListener;
import com.adcolony.sdk.AdColonyZone;
import com.priraro.ssp.R;
import com.priraro.ssp.bean.AdGroupConfig;
import com.priraro.ssp.bean.AdSourceConfig;
import com.priraro.ssp.request.AdRequestListener;
import com.priraro.ssp.request.AdResponse;
import com.priraro.ssp.request.MagnetRequest;
import com.priraro.ssp.track.AdTracker;
import com.priraro.ssp.ui.AdcView;
import com.priraro.ssp.util.AppAdUtils;

public class AdColonyBannerAd extends AdColonyAd {
    /**
     * Set only from onRequestFilled; it is null until a fill arrives and again after onDestroy.
     */
    private AdColonyAdView bannerView;

    public AdColonyBannerAd(AdGroupConfig config, AdSourceConfig placement, MagnetRequest adColonyBannerRequest) {
        super(config, placement, adColonyBannerRequest);
    }

    @Override
    public String getEVLAdFormat() {
        return "Banner";
    }

    @Override
    public void load(@Nullable Activity activity) {
        AdColonyAdViewListener adColonyBannerListener = new AdColonyAdViewListener() {
            @Override
            public void onRequestFilled(AdColonyAdView adView) {
                // The view is stored before the response is delivered, so a render triggered from
                // the success callback already finds it.
                setBannerView(adView);
                notifyLoaded(AdResponse.createSuccess(getGroupConfig(), getAdData(), AdColonyBannerAd.this));
            }

            @Override
            public void onRequestNotFilled(AdColonyZone zone) {
                super.onRequestNotFilled(zone);
                reportFailure(-17, "ad load failed", true);
            }

            @Override
            public void onClicked(AdColonyAdView ad) {
                super.onClicked(ad);
                // All callback getters return showCallback, so each guard null-checks the same
                // listener it then calls.
                if (getClickCallback() != null) {
                    getCloseCallback().onAdClicked();
                }
            }

            @Override
            public void onClosed(AdColonyAdView ad) {
                super.onClosed(ad);
                if (getShowListener() != null) {
                    getShowListener().onAdClosed();
                }
            }

            @Override
            public void onLeftApplication(AdColonyAdView ad) {
                super.onLeftApplication(ad);
                // Leaving the app through the ad sets the reload flag on the shared AppAdUtils
                // instance.
                AppAdUtils.getInstance().markNeedsReload();
            }
        };
        // The request is asynchronous and its result arrives through the listener above; the
        // tracker call right after records the request whatever the outcome.
        AdColony.requestAdView(placement.getPlacementId(), adColonyBannerListener, AdColonyAdSize.BANNER);
        AdTracker.trackClientRequest(placementConfig, placement, AdColonyBannerAd.this);
    }

    @Override
    public void onRenderAd(Activity activity, String spaceId, int formatId) {
        super.onRenderAd(activity, spaceId, formatId);
        if (bannerView != null) {
            // showCallback is refreshed from the current request before binding, because the
            // listener callbacks read it when each event fires.
            showCallback = getShowCallback();
            // Inflated with a null parent, so the container is not attached to any view hierarchy
            // here.
            adView = (AdcView) LayoutInflater.from(activity).inflate(R.layout.magnet_ad_content_container, null);
            // Tags the container with the source code "AC" and the requesting space ID.
            adView.setAdSource("AC");
            adView.setSpaceId(spaceId);
            adView.addView(bannerView);
            adView.bindAd(this);
            // Fill is tracked only when a banner was present to render.
            AdTracker.trackFilled(adConfig, placement, AdColonyBannerAd.this);
        }
    }

    private AdColonyAdView setBannerView(AdColonyAdView adView) {
        this.bannerView = adView;
        return adView;
    }

    private AdSourceConfig getAdData() {
        return placement;
    }

    private AdRequestListener getShowListener() {
        return showCallback;
    }

    private AdRequestListener getClickCallback() {
        return showCallback;
    }

    private AdRequestListener getCloseCallback() {
        return showCallback;
    }

    private void reportFailure(int failureReason, String comment, boolean fail) {
        deliverFailure(failureReason, comment, fail);
    }

    private void notifyLoaded(AdResponse response) {
        deliverResponse(response);
    }

    private AdGroupConfig getGroupConfig() {
        return placementConfig;
    }

    @Override
    public void onDestroy() {
        // The AdColony view is destroyed first. The container is then released, removed from any
        // parent and emptied, so no hierarchy still holds the destroyed banner.
        if (bannerView != null) {
            bannerView.destroy();
            bannerView = null;
        }
        if (adView != null) {
            adView.release();
            ViewGroup parent = (ViewGroup) adView.getParent();
            if (null != parent){
                parent.removeView(adView);
            }
            adView.removeAllViews();
            adView = null;
        }
        // With both listeners cleared, late SDK callbacks find null in the guards inside load and
        // reach no caller.
        loadListener = null;
        showCallback = null;
    }
}
