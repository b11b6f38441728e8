/*
 * Loads a Google Mobile Ads banner into an AdView and later places it inside an inflated AdcView
 * container for display. load picks a context and creates the view once, with a size from
 * buildAdSize and a unit id. It then attaches a listener that reports load success or failure and
 * forwards impressions and clicks to the show callback, and requests an ad. onRenderAd wraps the
 * loaded view, fetches the show callback and records a fill. onDestroy tears down both views;
 * subclasses change only buildAdSize and buildAdRequest.
 */
package com.priraro.ssp.platform.go;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.brarinex.base.AppThread;
import com.priraro.ssp.R;
import com.priraro.ssp.bean.AdGroupConfig;
import com.priraro.ssp.bean.AdSourceConfig;
import com.priraro.ssp.request.AdResponse;
import com.priraro.ssp.request.MagnetRequest;
import com.priraro.ssp.taichi.RevenueTracker;
import com.priraro.ssp.track.AdTracker;
import com.priraro.ssp.ui.AdcView;
import com.priraro.ssp.util.AppAdUtils;

public class AdmobBannerAd extends AdmobBaseAd {

  private AdView bannerView;

  public AdmobBannerAd(
      AdGroupConfig adConfig,
      AdSourceConfig placement,
      MagnetRequest request) {
    super(adConfig, placement, request);
  }

  @Override
  public String getEVLAdFormat() {
    return "Banner";
  }

  @Override
  public String getAdapterClassName() {
    // Both getters return null until the loaded view has response info, including after a failed
    // load has cleared the view.
    if (bannerView != null && bannerView.getResponseInfo() != null) {
      return bannerView.getResponseInfo().getMediationAdapterClassName();
    }
    return null;
  }

  @Override
  public String getAdUnitName() {
    if (bannerView != null && bannerView.getResponseInfo() != null) {
      return bannerView.getResponseInfo().getResponseId();
    }
    return null;
  }

  @Override
  public void onDestroy() {
    if (bannerView != null) {
      bannerView.destroy();
      // The view is detached from its parent after destroy so the old container no longer holds
      // it.
      ViewGroup vp = (ViewGroup) bannerView.getParent();
      if (vp != null) {
        vp.removeView(bannerView);
      }
      bannerView = null;
    }

    if (adView != null) {
      adView.release();
      ViewGroup vp = (ViewGroup) adView.getParent();
      if (vp != null) {
        vp.removeView(adView);
      }
      adView = null;
    }

    loadListener = null;
    showCallback = null;
  }

  @Override
  public void onPause() {
    // super pauses the AdcView container, then the banner itself is paused; onResume mirrors this
    // order.
    super.onPause();
    if (bannerView != null) {
      bannerView.pause();
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    if (bannerView != null) {
      bannerView.resume();
    }
  }

  public AdRequest buildAdRequest() {
    return new AdRequest.Builder().build();
  }

  @Override
  public void load(@Nullable Activity activity) {
    // Mediation prefers the current ad activity; direct Admob always uses the app context
    Context loadContext = activity;
    if ("GM".equals(placement.getAdSource())) {
      Activity adActivity = AppAdUtils.getInstance().getAdActivity();
      if (adActivity != null) {
        loadContext = adActivity;
      } else if (activity == null) {
        // With neither an ad activity nor a caller activity, the app context is the remaining
        // fallback. The chosen context matters only when a new view is created below.
        loadContext = AppThread.getMainContext();
      }
    } else {
      loadContext = AppThread.getMainContext();
    }

    // The size and unit id are fixed when the view is created, so a reused view keeps its first
    // size; the SDK takes a unit id only once per view.
    if (bannerView == null) {
      bannerView = new AdView(loadContext);
      AdSize size = buildAdSize(placementConfig.getSpaceId());
      bannerView.setAdSize(size);
      bannerView.setAdUnitId(placement.getPlacementId());
    }

    // A new listener replaces any earlier one on a reused view, so each load reports only through
    // its own callbacks.
    bannerView.setAdListener(
        new AdListener() {
          @Override
          public void onAdLoaded() {
            super.onAdLoaded();
            deliverResponse(
                AdResponse.createSuccess(placementConfig, placement, AdmobBannerAd.this));
            // The paid-event listener is registered only after a load succeeds, so revenue reports
            // follow a served ad.
            bannerView.setOnPaidEventListener(
                new OnPaidEventListener() {
                  @Override
                  public void onPaidEvent(@NonNull AdValue adValue) {
                    RevenueTracker.reportGoRevenue(AdmobBannerAd.this, adValue);
                  }
                });
          }

          @Override
          public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
            super.onAdFailedToLoad(loadAdError);
            deliverFailure(loadAdError.getCode(), loadAdError.getMessage(), true);
            if (bannerView != null) {
              // Destroying and clearing the view on failure makes the next load build a fresh
              // view, which picks up a new size and unit id.
              bannerView.destroy();
              bannerView = null;
            }
          }

          @Override
          public void onAdImpression() {
            super.onAdImpression();

            if (showCallback != null) {
              showCallback.onAdImpression();
            }
          }

          @Override
          public void onAdOpened() {
            super.onAdOpened();
          }

          @Override
          public void onAdClicked() {
            super.onAdClicked();
            if (showCallback != null) {
              showCallback.onAdClicked();
            }
          }

          @Override
          public void onAdClosed() {
            super.onAdClosed();
          }
        });

    bannerView.loadAd(buildAdRequest());
    AdTracker.trackClientRequest(placementConfig, placement, this);
  }

  public AdSize buildAdSize(String spaceId) {
    int width = placement.getAdWidth();
    int height = placement.getAdHeight();

    // A 320 by 50 placement, or one with a side of zero or less, gets the standard BANNER size.
    // Any other pair, such as 300 by 250, becomes a custom AdSize. This version ignores the space
    // id.
    if ((width == 320 && height == 50) || width <= 0 || height <= 0) {
      return AdSize.BANNER;
    }

    return new AdSize(width, height);
  }

  @Override
  public void onRenderAd(Activity activity, String spaceId, int containerId) {
    super.onRenderAd(activity, spaceId, containerId);

    adView = (AdcView) LayoutInflater.from(activity).inflate(R.layout.magnet_ad_content_container, null);
    adView.setAdSource("GO");
    adView.setSpaceId(spaceId);
    adView.removeAllViews();

    // A view can have only one parent, so the banner is taken out of any earlier container before
    // being added to the new one.
    if (bannerView != null && bannerView.getParent() instanceof ViewGroup) {
      ((ViewGroup) bannerView.getParent()).removeAllViews();
    }
    adView.addView(bannerView);
    showCallback = getShowCallback();
    if (adConfig != null) {
      AdTracker.trackFilled(adConfig, placement, this);
    }
  }
}
