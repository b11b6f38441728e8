/*
 * Banner form of the AdSense ad. Rendering inflates an AdcView container, tags it with the source
 * and the space, and moves the loaded web view into it. The web view keeps its existing layout
 * params when it has them; otherwise it fills the width and wraps its height.
 */
package com.priraro.ssp.platform.go.adsense;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.priraro.ssp.R;
import com.priraro.ssp.bean.AdGroupConfig;
import com.priraro.ssp.bean.AdSourceConfig;
import com.priraro.ssp.request.MagnetRequest;
import com.priraro.ssp.ui.AdcView;

/**
 * AdSense banner, rendered into an AdcView container.
 */
public class AdSenseBannerAd extends AdSenseAd {

    public AdSenseBannerAd(AdGroupConfig placementConfig, AdSourceConfig placement, MagnetRequest request) {
        super(placementConfig, placement, request);
    }

    @Override
    public String getEVLAdFormat() {
        return "Banner";
    }

    @Override
    public void onRenderAd(Activity activity, String spaceId, int position) {
        super.onRenderAd(activity, spaceId, position);
        // A new container is inflated on each render, without a parent; it replaces whatever
        // adView held before.
        adView = (AdcView) LayoutInflater.from(activity).inflate(R.layout.magnet_ad_content_container, null);
        adView.setAdSource("GO-AdSense");
        adView.setSpaceId(spaceId);
        ViewGroup.LayoutParams params = webView != null ? webView.getLayoutParams() : null;
        showIn(adView, params != null ? params : new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void onDestroy() {
        // The parent's onDestroy recycles the web view first, so the web view has already left
        // this container before the container is released and detached.
        super.onDestroy();
        if (adView != null) {
            adView.release();
            if (adView.getParent() instanceof ViewGroup) {
                ((ViewGroup) adView.getParent()).removeView(adView);
            }
            adView = null;
        }
    }
}
