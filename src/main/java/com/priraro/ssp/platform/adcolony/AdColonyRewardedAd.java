/*
 * Rewarded format, built on AdColony's interstitial API. load requests an ad for the placement ID,
 * stores it on fill and delivers success, or delivers failure -17 on no-fill. Before showing a
 * non-expired ad, onRenderAd installs a global AdColony reward listener that forwards a successful
 * reward to showCallback as onAdRewarded. That listener is removed again when the ad closes, when
 * showing throws, and on a fatal show failure. Opening the ad also tracks the start of rewarded
 * playback ahead of the impression callback.
 */
package com.priraro.ssp.platform.adcolony;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyReward;
import com.adcolony.sdk.AdColonyRewardListener;
import com.adcolony.sdk.AdColonyZone;
import com.priraro.ssp.bean.AdGroupConfig;
import com.priraro.ssp.bean.AdSourceConfig;
import com.priraro.ssp.request.AdRequestListener;
import com.priraro.ssp.request.AdResponse;
import com.priraro.ssp.request.MagnetRequest;
import com.priraro.ssp.track.AdTracker;
import com.priraro.ssp.util.AppAdUtils;

public class AdColonyRewardedAd extends AdColonyAd {
    /**
     * Held from fill until onDestroy; onRenderAd checks it for null and expiry before showing.
     */
    private AdColonyInterstitial rewardedAd;

    public AdColonyRewardedAd(AdGroupConfig placementConfig, AdSourceConfig placement, MagnetRequest adColonyRewardedRequest) {
        super(placementConfig, placement, adColonyRewardedRequest);
    }

    @Override
    public String getEVLAdFormat() {
        return "Rewarded";
    }

    @Override
    public void load(@Nullable Activity activity) {
        AdColonyInterstitialListener adColonyRewardedAdListener = new AdColonyInterstitialListener() {
            @Override
            public void onRequestFilled(AdColonyInterstitial ad) {
                // Stored before success is delivered, so a render started from that callback finds
                // the ad.
                setRewardedAd(ad);
                deliverResponse(AdResponse.createSuccess(getGroupConfig(), getAdData(), AdColonyRewardedAd.this));
            }

            @Override
            public void onRequestNotFilled(AdColonyZone zone) {
                super.onRequestNotFilled(zone);
                reportFailure(-17, "ad load failed", true);
            }

            @Override
            public void onOpened(AdColonyInterstitial ad) {
                super.onOpened(ad);
                // Playback start is tracked with adConfig, while the success response and request
                // tracking use placementConfig.
                AdTracker.trackRewardedPlayBegin(getAdConfigForTrack(), getRewardAdData(), AdColonyRewardedAd.this);
                // All callback getters return showCallback, so each guard null-checks the listener
                // it then calls.
                if (getOpenCallback() != null) {
                    // Opening the ad counts as the impression, reported after the play-begin
                    // tracking.
                    getOpenHandler().onAdImpression();
                }
            }

            @Override
            public void onClicked(AdColonyInterstitial ad) {
                super.onClicked(ad);
                if (getClickCallback() != null) {
                    getShowListener().onAdClicked();
                }
            }

            @Override
            public void onClosed(AdColonyInterstitial ad) {
                super.onClosed(ad);
                if (getLeaveCallback() != null) {
                    getLoadCallback().onAdClosed();
                }
                // Removed after the close callback has run. The listener is set on the AdColony
                // class as a whole, so leaving it in place would send later rewards to this
                // object.
                AdColony.removeRewardListener();
            }

            @Override
            public void onLeftApplication(AdColonyInterstitial ad) {
                super.onLeftApplication(ad);
                AppAdUtils.getInstance().markNeedsReload();
            }

        };

        // Asynchronous request; the result arrives through the listener above, and the request is
        // tracked right away.
        AdColony.requestInterstitial(placement.getPlacementId(), adColonyRewardedAdListener);
        AdTracker.trackClientRequest(placementConfig, placement, AdColonyRewardedAd.this);
    }

    @Override
    public void onRenderAd(Activity activity, String spaceId, int formatId) {
        super.onRenderAd(activity, spaceId, formatId);
        if (rewardedAd != null && !rewardedAd.isExpired()) {
            try {
                // showCallback is refreshed before show(), because the reward and close callbacks
                // read it during playback.
                showCallback = getShowCallback();
                // Registered before show() so a reward granted during playback has a listener to
                // reach.
                AdColony.setRewardListener(new AdColonyRewardListener() {
                        @Override
                        public void onReward(@NonNull AdColonyReward reward) {
                            // Only a reward that AdColony marks successful is forwarded; an
                            // unsuccessful one is dropped.
                            if (getRewardCallback() != null && reward.success()) {
                                getCloseCallback().onAdRewarded();
                            }
                        }
                    });
                // Fill is tracked only when show() returns true; false goes to the fatal failure
                // path.
                if (rewardedAd.show()) {
                    AdTracker.trackFilled(adConfig, placement, AdColonyRewardedAd.this);
                } else {
                    onShowFailed2(-1, "Adcolony rewarded ad show failed", true);
                }
            } catch (Exception e) {
                // If registering or showing throws, the exception is not rethrown and only the
                // reward listener is removed; the ad object is kept.
                AdColony.removeRewardListener();
            }
        } else {
            // Covers a missing ad, either never filled or already destroyed, as well as an expired
            // one.
            onShowFailed2(-1, "Adcolony rewarded ad is expired", true);
        }

    }

    @Override
    public void onShowFailed2(int errorCode, String reason, boolean isFatal) {
        super.onShowFailed2(errorCode, reason, isFatal);
        if (isFatal) {
            // Fatal failures clear the global reward listener as well as destroying the ad.
            AdColony.removeRewardListener();
            onDestroy();
        }
    }


    private AdColonyInterstitial setRewardedAd(AdColonyInterstitial ad) {
        this.rewardedAd = ad;
        return ad;
    }

    private AdRequestListener getLoadCallback() {
        return showCallback;
    }

    private AdRequestListener getClickCallback() {
        return showCallback;
    }

    private AdRequestListener getShowListener() {
        return showCallback;
    }

    private AdRequestListener getRewardCallback() {
        return showCallback;
    }

    private AdRequestListener getCloseCallback() {
        return showCallback;
    }

    private AdSourceConfig getAdData() {
        return placement;
    }

    /**
     * Returns adConfig, not the placementConfig that getGroupConfig returns; it is used only for
     * the play-begin tracking.
     */
    private AdGroupConfig getAdConfigForTrack() {
        return adConfig;
    }

    private AdSourceConfig getRewardAdData() {
        return placement;
    }

    private AdRequestListener getOpenCallback() {
        return showCallback;
    }

    private AdRequestListener getOpenHandler() {
        return showCallback;
    }

    private AdRequestListener getLeaveCallback() {
        return showCallback;
    }

    private void reportFailure(int failureReason, String comment, boolean fail) {
        deliverFailure(failureReason, comment, fail);
    }

    private AdGroupConfig getGroupConfig() {
        return placementConfig;
    }

    @Override
    public void onDestroy() {
        // Cancel and destroy come before the reference is cleared, and the null check makes
        // repeated calls do nothing.
        if (rewardedAd != null) {
            rewardedAd.cancel();
            rewardedAd.destroy();
            rewardedAd = null;
        }
    }
}
