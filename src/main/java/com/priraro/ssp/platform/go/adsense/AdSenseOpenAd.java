package com.priraro.ssp.platform.go.adsense;

import android.app.Activity;
import android.content.Intent;
import android.widget.FrameLayout;

import com.priraro.ssp.bean.AdGroupConfig;
import com.priraro.ssp.bean.AdSourceConfig;
import com.priraro.ssp.request.MagnetRequest;
import com.priraro.ssp.ui.vw.GoAdSenseOpenActivity;

/**
 * AdSense app-open ad, shown in GoAdSenseOpenActivity, which takes it from OpenAdManager.
 */
public class AdSenseOpenAd extends AdSenseAd {

    public AdSenseOpenAd(AdGroupConfig placementConfig, AdSourceConfig placement, MagnetRequest request) {
        super(placementConfig, placement, request);
    }

    @Override
    public String getEVLAdFormat() {
        return "APP Open";
    }

    @Override
    public void onRenderAd(Activity activity, String spaceId, int position) {
        super.onRenderAd(activity, spaceId, position);
        activity.startActivity(new Intent(activity, GoAdSenseOpenActivity.class));
    }

    public void showInGroup(FrameLayout group) {
        showIn(group, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * The screen is closing: reports the close and gives the web view back for the next ad.
     */
    public void releaseRequest() {
        if (showCallback != null) {
            showCallback.onAdClosed();
        }
        recycle();
    }
}
