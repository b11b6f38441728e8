/*
 * Banner that reuses the MAX banner loading and display unchanged; it only changes the source name
 * reported in tracking to "Applovin".
 */
package com.priraro.ssp.platform.al;

import com.priraro.ssp.bean.AdGroupConfig;
import com.priraro.ssp.bean.AdSourceConfig;
import com.priraro.ssp.platform.max.MaxBannerController;
import com.priraro.ssp.request.MagnetRequest;

/**
 * AppLovin's own banner demand, served through the SDK's MAX ad units.
 */
public class AlBannerAd extends MaxBannerController {
    public AlBannerAd(AdGroupConfig placementConfig, AdSourceConfig placement, MagnetRequest request) {
        super(placementConfig, placement, request);
    }

    @Override
    public String getEVLAdSource() {
        return "Applovin";
    }
}
