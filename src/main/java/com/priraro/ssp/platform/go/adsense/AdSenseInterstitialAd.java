/*
 * Full-screen AdSense ad. Rendering hands this ad to GoAdSenseInterstitialActivity as its pending
 * ad and then starts that activity. showInGroup fills a given frame with the web view, and
 * releaseRequest reports the close and hands the web view back for the next ad.
 */
package com.priraro.ssp.platform.go.adsense;

import android.app.Activity;
import android.content.Intent;
import android.widget.FrameLayout;

import com.priraro.ssp.bean.AdGroupConfig;
import com.priraro.ssp.bean.AdSourceConfig;
import com.priraro.ssp.request.MagnetRequest;
import com.priraro.ssp.ui.vw.GoAdSenseInterstitialActivity;

/**
 * AdSense interstitial, shown full screen in GoAdSenseInterstitialActivity.
 */
public class AdSenseInterstitialAd extends AdSenseAd {

    public AdSenseInterstitialAd(AdGroupConfig placementConfig, AdSourceConfig placement, MagnetRequest request) {
        super(placementConfig, placement, request);
    }

    @Override
    public String getEVLAdFormat() {
        return "Interstitial";
    }

    @Override
    public void onRenderAd(Activity activity, String spaceId, int position) {
        super.onRenderAd(activity, spaceId, position);
        // The pending ad is set before the activity starts, because the Intent carries no extras
        // to pass the ad along.
        GoAdSenseInterstitialActivity.setPendingAd(this);
        activity.startActivity(new Intent(activity, GoAdSenseInterstitialActivity.class));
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
        // recycle clears the web view reference, so a second call finds nothing to hand back,
        // though it still reports the close again.
        recycle();
    }
}
