/*
 * Shows a banner by having the base class build and load the shared SDK banner view, then wrapping
 * that view in an inflated container at render time. load must run before onRenderAd so the banner
 * view exists. onDestroy tears down both the container and the banner view.
 */
package com.priraro.ssp.platform.fb;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.facebook.ads.MediaView;
import com.priraro.ssp.R;
import com.priraro.ssp.bean.AdGroupConfig;
import com.priraro.ssp.bean.AdSourceConfig;
import com.priraro.ssp.request.MagnetRequest;
import com.priraro.ssp.track.AdTracker;
import com.priraro.ssp.ui.AdcView;

public class FacebookBannerAd extends FacebookBaseAd {
    public FacebookBannerAd(AdGroupConfig adSpec, AdSourceConfig requestBean, MagnetRequest magnetRequest) {
        super(adSpec, requestBean, magnetRequest);
    }

    @Override
    public String getEVLAdFormat() {
        return "Banner";
    }

    @Override
    public void load(@Nullable Activity activity) {
        // loadAdView reuses an existing banner view, so a repeated load fetches into the same view
        // rather than creating another.
        this.loadAdView();
        AdTracker.trackClientRequest(this.placementConfig, this.placement, this);
    }

    @Override
    public void onRenderAd(Activity activity, String spaceId, int layoutId) {
        this.adView = (AdcView)LayoutInflater.from(activity).inflate(R.layout.magnet_ad_content_container, (ViewGroup)null);
        this.adView.setAdSource("FB");
        this.adView.setSpaceId(spaceId);
        this.adView.removeAllViews();
        // The banner view may still sit in a container from an earlier render, and Android refuses
        // to add a view that already has a parent. So that parent is emptied first, which also
        // drops any siblings it held.
        if (this.adView2 != null && this.adView2.getParent() instanceof ViewGroup) {
            ((ViewGroup)this.adView2.getParent()).removeAllViews();
        }

        this.adView.addView(this.adView2);
        // While showCallback is still null, click and impression events from the banner listener
        // are ignored.
        this.showCallback = this.getShowCallback();
        AdTracker.trackFilled(this.adConfig, this.placement, this);
    }

    @Override
    public void onDestroy() {
        if (this.adView != null) {
            this.adView.release();
            this.adView.setOutlineProvider(null);
            MediaView mediaView = (MediaView)this.adView.findViewById(R.id.adc_media_view);
            if (mediaView != null) {
                mediaView.destroy();
            }

            ViewGroup viewGroup = (ViewGroup)this.adView.getParent();
            if (viewGroup != null) {
                viewGroup.removeView(this.adView);
            }

            this.adView = null;
        }

        this.destroyAdView();
        this.loadListener = null;
        this.showCallback = null;
    }
}
