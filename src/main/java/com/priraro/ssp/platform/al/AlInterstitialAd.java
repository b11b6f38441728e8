/*
 * Interstitial that reuses the MAX interstitial loading and display unchanged; it only changes the
 * source name reported in tracking to "Applovin".
 */
package com.priraro.ssp.platform.al;

import com.priraro.ssp.bean.AdGroupConfig;
import com.priraro.ssp.bean.AdSourceConfig;
import com.priraro.ssp.platform.max.MaxInterstitialAd;
import com.priraro.ssp.request.MagnetRequest;

/**
 * AppLovin's own interstitial demand, served through the SDK's MAX ad units.
 */
public class AlInterstitialAd extends MaxInterstitialAd {
    public AlInterstitialAd(AdGroupConfig placementConfig, AdSourceConfig placement, MagnetRequest request) {
        super(placementConfig, placement, request);
    }

    @Override
    public String getEVLAdSource() {
        return "Applovin";
    }
}
