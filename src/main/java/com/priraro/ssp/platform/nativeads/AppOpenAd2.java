/*
 * Native ad variant for app-open placements. Rendering runs the shared native rendering and then
 * starts BPOpenAdActivity, and the parent skips bindAd for this type. pauseRequest and
 * resumeRequest send onAdClosed and onAdImpression to the show listener when one is set.
 */
package com.priraro.ssp.platform.nativeads;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.priraro.ssp.bean.AdGroupConfig;
import com.priraro.ssp.bean.AdSourceConfig;
import com.priraro.ssp.request.MagnetRequest;
import com.priraro.ssp.ui.vw.BPOpenAdActivity;

public class AppOpenAd2 extends NativeAd2 {

    public AppOpenAd2(AdGroupConfig adData, AdSourceConfig adConfig, MagnetRequest request) {
        super(adData, adConfig, request);
    }

    /**
     * showCallback is only set by rendering, so before a render both methods do nothing.
     */
    public void pauseRequest() {
        if (showCallback != null) {
            showCallback.onAdClosed();
        }
    }

    public void resumeRequest() {
        if (showCallback != null) {
            showCallback.onAdImpression();
        }
    }

    @Override
    public void onRenderAd(Activity activity, String spaceId, int lauoutId) {
        super.onRenderAd(activity, spaceId, lauoutId);
        // The activity starts after the super call, so adView and showCallback are already set
        // when it opens.
        activity.startActivity(new Intent(activity, BPOpenAdActivity.class));
    }

    @Override
    public String getEVLAdFormat() {
        return "APP Open";
    }

    @Override
    public void onRenderAdWithParams(Activity activity, String spaceId, int lauoutId, ViewGroup.LayoutParams layoutParams) {
        super.onRenderAdWithParams(activity, spaceId, lauoutId, layoutParams);
    }
}
