/*
 * Requests a collapsible banner. Its size is an anchored adaptive one for the current orientation,
 * replacing the inline adaptive size of the parent class, and every request carries a collapsible
 * extra for the AdMob adapter.
 */
package com.priraro.ssp.platform.go;

import android.os.Bundle;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.brarinex.base.AppThread;
import com.priraro.ssp.bean.AdGroupConfig;
import com.priraro.ssp.bean.AdSourceConfig;
import com.priraro.ssp.request.BannerSize;
import com.priraro.ssp.request.MagnetRequest;
import com.priraro.ssp.util.BannerSizeCache;

public class AdmobCollapsibleBannerAd extends AdmobInlineAdaptiveBannerAd {

  public AdmobCollapsibleBannerAd(
      AdGroupConfig adConfig,
      AdSourceConfig placement,
      MagnetRequest request) {
    super(adConfig, placement, request);
  }

  @Override
  public AdSize buildAdSize(String spaceId) {
    BannerSize mainSize = request.getBannerSize();
    // A missing or non-positive request size falls back to BannerSize.BANNER; the size is cached
    // per space id and only its width is passed on.
    if (mainSize == null || mainSize.getWidth() <= 0 || mainSize.getMaxHeight() <= 0) {
      mainSize = BannerSize.BANNER;
    }

    BannerSizeCache.putSize(spaceId, mainSize);

    return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(
        AppThread.getMainContext(), mainSize.getWidth());
  }

  @Override
  public AdRequest buildAdRequest() {
    Bundle extras = new Bundle();
    // Position 1 collapses towards the top, anything else towards the bottom
    if (request.getBannerPosition() == 1) {
      extras.putString("collapsible", "top");
    } else {
      extras.putString("collapsible", "bottom");
    }
    // Attaching the bundle to AdMobAdapter scopes the extra to that adapter. The position is read
    // again on each load, since load builds a new request every time.
    return new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
  }
}
