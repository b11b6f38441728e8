package com.priraro.ssp.platform.go.adsense;

import com.priraro.ssp.bean.AdGroupConfig;
import com.priraro.ssp.bean.AdSourceConfig;
import com.priraro.ssp.request.MagnetRequest;

/**
 * AdSense rewarded ad. It is shown like the interstitial; the page reports the reward through
 * the bridge (UserEarnedReward).
 */
public class AdSenseRewardedAd extends AdSenseInterstitialAd {

    public AdSenseRewardedAd(AdGroupConfig placementConfig, AdSourceConfig placement, MagnetRequest request) {
        super(placementConfig, placement, request);
    }

    @Override
    public String getEVLAdFormat() {
        return "Rewarded";
    }
}
