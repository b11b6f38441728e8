/*
 * Rewarded form of the Vungle ad: load() builds an SDK RewardedAd with a default AdConfig and
 * reports load success or failure through the base class, and onRenderAd() plays it on the given
 * Activity when the SDK says it can. Besides the impression, close and click events shared with
 * the other forms, the listener tracks the start of play and forwards the reward to showCallback.
 * showCallback is assigned in onRenderAd, and host events that arrive while it is null are
 * dropped. onDestroy only detaches the SDK listener.
 */
package com.priraro.ssp.platform.vungle;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brarinex.base.AppThread;
import com.priraro.ssp.bean.AdGroupConfig;
import com.priraro.ssp.bean.AdSourceConfig;
import com.priraro.ssp.request.AdRequestListener;
import com.priraro.ssp.request.AdResponse;
import com.priraro.ssp.request.MagnetRequest;
import com.priraro.ssp.track.AdTracker;
import com.priraro.ssp.util.AppAdUtils;
import com.vungle.ads.AdConfig;
import com.vungle.ads.BaseAd;
import com.vungle.ads.RewardedAd;
import com.vungle.ads.RewardedAdListener;
import com.vungle.ads.VungleError;

public class VungleRewardedAd extends VungleAdBase {

    /**
     * Replaced on each load(); onRenderAd checks it for null and playability.
     */
    private RewardedAd rewardedAd;

    public VungleRewardedAd(AdGroupConfig adConfig, AdSourceConfig placement, MagnetRequest request) {
        super(adConfig, placement, request);
    }

    @Override
    public String getEVLAdFormat() {
        return "Rewarded";
    }

    @Override
    public void load(@Nullable Activity activity) {
        // Uses the main application context because the Activity argument may be null.
        rewardedAd = new RewardedAd(AppThread.getMainContext(), placement.getPlacementId(), new AdConfig());
        rewardedAd.setAdListener(new RewardedAdListener() {
            @Override
            public void onAdLoaded(@NonNull BaseAd baseAd) {
                handleResponse(VungleRewardedAd.this, AdResponse.createSuccess(getBean(VungleRewardedAd.this), getExtraBean(VungleRewardedAd.this), VungleRewardedAd.this));
            }

            @Override
            public void onAdStart(@NonNull BaseAd baseAd) {
                // Play-begin tracking uses adConfig via getShowConfig, while the load response
                // above uses placementConfig via getBean.
                AdTracker.trackRewardedPlayBegin(getShowConfig(VungleRewardedAd.this), getShowExtraBean(VungleRewardedAd.this), VungleRewardedAd.this);
            }

            @Override
            public void onAdFailedToLoad(@NonNull BaseAd baseAd, @NonNull VungleError adError) {
                handleFailure(VungleRewardedAd.this, adError.getCode(), adError.getErrorMessage(), true);
            }

            @Override
            public void onAdFailedToPlay(@NonNull BaseAd baseAd, @NonNull VungleError adError) {
                // Play errors take the show-failure path, separate from the deliverFailure used
                // for load errors.
                onShowFailed2(adError.getCode(), adError.getErrorMessage(), true);
            }

            @Override
            public void onAdImpression(@NonNull BaseAd baseAd) {
                if (getImpressionRequestOrNull(VungleRewardedAd.this) != null) {
                    getImpressionRequest(VungleRewardedAd.this).onAdImpression();
                }
            }

            @Override
            public void onAdEnd(@NonNull BaseAd baseAd) {
                if (getEndRequestOrNull(VungleRewardedAd.this) != null) {
                    getEndRequest(VungleRewardedAd.this).onAdClosed();
                }
            }

            @Override
            public void onAdClicked(@NonNull BaseAd baseAd) {
                if (getClickRequestOrNull(VungleRewardedAd.this) != null) {
                    getClickRequest(VungleRewardedAd.this).onAdClicked();
                }
            }

            @Override
            public void onAdLeftApplication(@NonNull BaseAd baseAd) {
                // Leaving the app only flags AppAdUtils to reload; the host is not told.
                AppAdUtils.getInstance().markNeedsReload();
            }

            @Override
            public void onAdRewarded(@NonNull BaseAd baseAd) {
                if (getRewardRequestOrNull(VungleRewardedAd.this) != null) {
                    // The reward goes to the same showCallback as impression, close and click, and
                    // it is dropped while that field is unset.
                    getRewardRequest(VungleRewardedAd.this).onAdRewarded();
                }
            }
        });
        rewardedAd.load(null);
        // Counted as soon as the request is issued, regardless of the SDK's answer.
        AdTracker.trackClientRequest(placementConfig, placement, this);
    }

    // Accessors used by the SDK listener callbacks.
    public static void handleFailure(VungleRewardedAd ad, int code, String message, boolean triggerPlatformNoFill) {
        ad.deliverFailure(code, message, triggerPlatformNoFill);
    }

    public static void handleResponse(VungleRewardedAd ad, AdResponse response) {
        ad.deliverResponse(response);
    }

    /**
     * Each OrNull and plain accessor here returns the one showCallback field, so every pair in the
     * listener is a null check followed by the same read.
     */
    public static AdRequestListener getImpressionRequest(VungleRewardedAd ad) {
        return ad.showCallback;
    }

    public static AdRequestListener getImpressionRequestOrNull(VungleRewardedAd ad) {
        return ad.showCallback;
    }

    public static AdRequestListener getEndRequest(VungleRewardedAd ad) {
        return ad.showCallback;
    }

    public static AdRequestListener getEndRequestOrNull(VungleRewardedAd ad) {
        return ad.showCallback;
    }

    public static AdRequestListener getClickRequest(VungleRewardedAd ad) {
        return ad.showCallback;
    }

    public static AdRequestListener getClickRequestOrNull(VungleRewardedAd ad) {
        return ad.showCallback;
    }

    public static AdRequestListener getRewardRequest(VungleRewardedAd ad) {
        return ad.showCallback;
    }

    public static AdRequestListener getRewardRequestOrNull(VungleRewardedAd ad) {
        return ad.showCallback;
    }

    public static AdGroupConfig getBean(VungleRewardedAd ad) {
        return ad.placementConfig;
    }

    public static AdSourceConfig getExtraBean(VungleRewardedAd ad) {
        return ad.placement;
    }

    public static AdGroupConfig getShowConfig(VungleRewardedAd ad) {
        return ad.adConfig;
    }

    public static AdSourceConfig getShowExtraBean(VungleRewardedAd ad) {
        return ad.placement;
    }

    @Override
    public void onRenderAd(Activity activity, String spaceId, int containerViewId) {
        super.onRenderAd(activity, spaceId, containerViewId);
        // Assigned before play() so the impression, reward and close callbacks that follow find a
        // listener.
        showCallback = getShowCallback();
        // Without a loaded ad, or if the SDK says it cannot play, the host gets show failure -1
        // and nothing is played.
        if (rewardedAd != null && rewardedAd.canPlayAd()) {
            rewardedAd.play(activity);
            // Filled is tracked once play() has been requested, apart from the later impression
            // callback.
            AdTracker.trackFilled(adConfig, placement, this);
        } else
            onShowFailed2(-1, "Vungle rewarded ad can not play", true);
    }

    @Override
    public void onDestroy() {
        if (rewardedAd != null) {
            // Removing the listener keeps later SDK events from reaching this object.
            rewardedAd.setAdListener(null);
            rewardedAd = null;
        }
    }

}
