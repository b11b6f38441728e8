/*
 * Wraps a Facebook Audience Network rewarded interstitial in the shared ad lifecycle. load creates
 * the SDK ad with a listener that turns load events into deliverResponse or deliverFailure. Once a
 * show callback exists, the listener also forwards click, impression, reward and close events to
 * it. onRenderAd must follow a successful load: it fetches the show callback, shows the ad and
 * records a fill. A show failure that asks to clear the request flag also runs onDestroy, which
 * destroys the SDK ad and drops both callbacks.
 */
package com.priraro.ssp.platform.fb;

import android.app.Activity;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.RewardedInterstitialAd;
import com.facebook.ads.RewardedInterstitialAdListener;
import com.brarinex.base.AppThread;
import com.priraro.ssp.bean.AdGroupConfig;
import com.priraro.ssp.bean.AdSourceConfig;
import com.priraro.ssp.request.AdResponse;
import com.priraro.ssp.request.MagnetRequest;
import com.priraro.ssp.track.AdTracker;

public class FacebookRewardedInterstitialAd extends FacebookBaseAd {

  private RewardedInterstitialAd rewardedAd;

  public FacebookRewardedInterstitialAd(
      AdGroupConfig adConfig,
      AdSourceConfig placement,
      MagnetRequest request) {
    super(adConfig, placement, request);
  }

  @Override
  public String getEVLAdFormat() {
    return "Rewarded Interstitial";
  }

  @Override
  public void onDestroy() {
    if (rewardedAd != null) {
      rewardedAd.destroy();
      rewardedAd = null;
    }
    // Dropping the callbacks means listener events arriving after destruction reach no show
    // callback, since each forwarding method checks for null first.
    this.showCallback = null;
    this.loadListener = null;
  }

  @Override
  public void load(Activity activity) {
    rewardedAd = new RewardedInterstitialAd(AppThread.getMainContext(), placement.getPlacementId());
    RewardedInterstitialAd.RewardedInterstitialLoadAdConfig loadAdConfig =
        rewardedAd.buildLoadAdConfig()
            .withAdListener(
                new RewardedInterstitialAdListener() {
                  @Override
                  public void onAdLoaded(Ad ad) {
                    deliverResponse(
                        AdResponse.createSuccess(
                            placementConfig, placement, FacebookRewardedInterstitialAd.this));
                  }

                  @Override
                  public void onError(Ad ad, AdError adError) {
                    deliverFailure(adError.getErrorCode(), adError.getErrorMessage(), true);
                  }

                  @Override
                  public void onAdClicked(Ad ad) {
                    if (showCallback != null) {
                      showCallback.onAdClicked();
                    }
                  }

                  @Override
                  public void onLoggingImpression(Ad ad) {
                    if (showCallback != null) {
                      showCallback.onAdImpression();
                    }

                    // The rewarded play-begin event is tracked on every impression, even when no
                    // show callback is set.
                    AdTracker.trackRewardedPlayBegin(
                        adConfig, placement, FacebookRewardedInterstitialAd.this);
                  }

                  @Override
                  public void onRewardedInterstitialCompleted() {
                    if (showCallback != null) {
                      showCallback.onAdRewarded();
                    }
                  }

                  @Override
                  public void onRewardedInterstitialClosed() {
                    if (showCallback != null) {
                      showCallback.onAdClosed();
                    }
                  }
                })
            .build();

    rewardedAd.loadAd(loadAdConfig);
    AdTracker.trackClientRequest(placementConfig, placement, this);
  }

  @Override
  public void onRenderAd(Activity activity, String spaceId, int containerId) {
    super.onRenderAd(activity, spaceId, containerId);

    if (rewardedAd == null) {
      // No SDK ad exists before load or after onDestroy, so rendering then does nothing and
      // reports no failure.
      return;
    }

    if (rewardedAd.isAdInvalidated()) {
      // An invalidated ad can no longer be shown; reporting with the flag true also destroys it
      // through the override below.
      onShowFailed2(-1, "FB RewardedInterstitial ad render failed", true);
      return;
    }

    // The callback is fetched before show so the impression and reward events the SDK raises
    // during display find it.
    showCallback = getShowCallback();
    rewardedAd.show();

    AdTracker.trackFilled(adConfig, placement, this);
  }

  @Override
  public void onShowFailed2(int code, String msg, boolean clearRequestFlag) {
    super.onShowFailed2(code, msg, clearRequestFlag);
    if (clearRequestFlag) {
      onDestroy();
    }
  }
}
