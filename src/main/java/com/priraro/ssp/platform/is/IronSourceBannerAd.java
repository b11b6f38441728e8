/*
 * Banner format of the ironSource ad; it only supplies "Banner" as its tracking format and, like
 * the other formats, always fails to load with -15.
 */
package com.priraro.ssp.platform.is;

import com.priraro.ssp.bean.AdGroupConfig;
import com.priraro.ssp.bean.AdSourceConfig;
import com.priraro.ssp.request.MagnetRequest;

public class IronSourceBannerAd extends IronSourceAd {
    public IronSourceBannerAd(AdGroupConfig placementConfig, AdSourceConfig placement, MagnetRequest request) {
        super(placementConfig, placement, request);
    }

    @Override
    public String getEVLAdFormat() {
        return "Banner";
    }
}
