/*
 * Prepares the size for an anchored adaptive banner. It takes the requested width, falls back to
 * the standard banner when the request has no usable size, and caches the chosen size under the
 * placement id.
 */
package com.priraro.ssp.platform.go;

import com.google.android.gms.ads.AdSize;
import com.brarinex.base.AppThread;
import com.priraro.ssp.bean.AdGroupConfig;
import com.priraro.ssp.bean.AdSourceConfig;
import com.priraro.ssp.request.BannerSize;
import com.priraro.ssp.request.MagnetRequest;
import com.priraro.ssp.util.BannerSizeCache;

public class BannerAdProvider extends AdmobBannerAd {
    public BannerAdProvider(AdGroupConfig adGroupConfig, AdSourceConfig sourceConfig, MagnetRequest magnetRequest) {
        super(adGroupConfig, sourceConfig, magnetRequest);
    }

    @Override
    public AdSize buildAdSize(String placementId) {
        BannerSize bannerSize = request.getBannerSize();
        // A width or max height of zero or below counts as no size, so a request of 0 by 50 falls
        // back to BannerSize.BANNER.
        if (bannerSize == null || bannerSize.getWidth() <= 0 || bannerSize.getMaxHeight() <= 0) {
            bannerSize = BannerSize.BANNER;
        }
        // Only the width is passed to the SDK, which works out the adaptive height itself.
        BannerSizeCache.putSize(placementId, bannerSize);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(AppThread.getMainContext(), bannerSize.getWidth());
    }
}
