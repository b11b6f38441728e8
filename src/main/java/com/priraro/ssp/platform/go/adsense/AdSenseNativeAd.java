package com.priraro.ssp.platform.go.adsense;

import android.view.View;

import com.priraro.ssp.bean.AdGroupConfig;
import com.priraro.ssp.bean.AdSourceConfig;
import com.priraro.ssp.request.MagnetRequest;
import com.priraro.ssp.util.AppAdUtils;
import com.priraro.ssp.util.SystemUtils;

/**
 * AdSense native ad. It is shown in place, in the ad container of the activity holding the ad
 * slots, as soon as it has loaded, instead of being cached.
 */
public class AdSenseNativeAd extends AdSenseAd {

    public AdSenseNativeAd(AdGroupConfig placementConfig, AdSourceConfig placement, MagnetRequest request) {
        super(placementConfig, placement, request);
    }

    @Override
    public String getEVLAdFormat() {
        return "Native";
    }

    public boolean isActivityAvailable() {
        return !SystemUtils.isActivityDestroyed(AppAdUtils.getInstance().getAdActivity());
    }

    /**
     * Shows (or hides) the loaded page where it waits; showing counts the impression.
     */
    public void showView(boolean hidden) {
        setHidden(hidden);
        if (webView == null) {
            return;
        }
        webView.setVisibility(hidden ? View.INVISIBLE : View.VISIBLE);
        if (!hidden) {
            setPaused(false);
            showCallback = getShowCallback();
            showCallback.onAdImpression();
        }
    }
}
