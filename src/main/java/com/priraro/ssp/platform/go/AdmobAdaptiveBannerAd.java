/*
 * Sizes an Admob banner as an anchored adaptive banner for the current orientation, and otherwise
 * loads exactly like AdmobBannerAd.
 */
package com.priraro.ssp.platform.go;

import com.google.android.gms.ads.AdSize;
import com.brarinex.base.AppThread;
import com.priraro.ssp.bean.AdGroupConfig;
import com.priraro.ssp.bean.AdSourceConfig;
import com.priraro.ssp.request.BannerSize;
import com.priraro.ssp.request.MagnetRequest;
import com.priraro.ssp.util.BannerSizeCache;

public class AdmobAdaptiveBannerAd extends AdmobBannerAd {

    public AdmobAdaptiveBannerAd(
            AdGroupConfig adConfig,
            AdSourceConfig placement,
            MagnetRequest request) {
        super(adConfig, placement, request);
    }

    @Override
    public AdSize buildAdSize(String spaceId) {
        BannerSize mainSize = request.getBannerSize();
        // A missing size, or a width or max height of zero or less, falls back to
        // BannerSize.BANNER. The chosen size is cached under the space id, and only its width
        // reaches the SDK, which picks the height.
        if (mainSize == null || mainSize.getWidth() <= 0 || mainSize.getMaxHeight() <= 0) {
            mainSize = BannerSize.BANNER;
        }

        BannerSizeCache.putSize(spaceId, mainSize);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(
                AppThread.getMainContext(), mainSize.getWidth());
    }
}
