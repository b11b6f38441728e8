/*
 * Loads an Audience Network rewarded video and shows it on render, forwarding the SDK's load
 * result to the load listener and its click, impression, completion and close events to
 * showCallback. load builds a new SDK ad with the rewarded ad experience and starts an
 * asynchronous load. onRenderAd stores the show callback and calls show. The static getters each
 * return showCallback, adConfig, placementConfig or placement for the listener. onDestroy destroys
 * the SDK ad and clears both listeners.
 */
package com.priraro.ssp.platform.fb;

import android.app.Activity;

import androidx.annotation.Nullable;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdExperienceType;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdExtendedListener;
import com.brarinex.base.AppThread;
import com.priraro.ssp.bean.AdGroupConfig;
import com.priraro.ssp.bean.AdSourceConfig;
import com.priraro.ssp.request.AdRequestListener;
import com.priraro.ssp.request.AdResponse;
import com.priraro.ssp.request.MagnetRequest;
import com.priraro.ssp.track.AdTracker;
import com.priraro.ssp.util.AppAdUtils;

public class FacebookRewardedAd extends FacebookBaseAd {
    /**
     * Replaced on each load and nulled by onDestroy; onRenderAd skips showing while it is null.
     */
    private RewardedVideoAd rewardedVideoAd;

    public FacebookRewardedAd(AdGroupConfig adSpec, AdSourceConfig requestBean, MagnetRequest magnetRequest) {
        super(adSpec, requestBean, magnetRequest);
    }

    @Override
    public String getEVLAdFormat() {
        return "Rewarded";
    }

    @Override
    public void load(@Nullable Activity activity) {
        this.rewardedVideoAd = new RewardedVideoAd(AppThread.getMainContext(), this.placement.getPlacementId());
        // Uses the main context from AppThread, so load works with a null activity.
        this.rewardedVideoAd.loadAd(this.rewardedVideoAd.buildLoadAdConfig().withAdListener(new RewardedVideoAdExtendedListener() {
            @Override
            public void onAdClicked(Ad ad) {
                if (FacebookRewardedAd.getRequestOnClickAlt(FacebookRewardedAd.this) != null) {
                    FacebookRewardedAd.getRequestOnClickActionAlt(FacebookRewardedAd.this).onAdClicked();
                }

            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Success is delivered for any loaded callback; the ad argument is not checked.
                FacebookRewardedAd.deliverResponse(FacebookRewardedAd.this, AdResponse.createSuccess(FacebookRewardedAd.getAdSpec(FacebookRewardedAd.this), FacebookRewardedAd.getRequestBeanOnReward(FacebookRewardedAd.this), FacebookRewardedAd.this));
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Load failures keep the SDK's code and message and pass fromCallback true.
                FacebookRewardedAd.reportError(FacebookRewardedAd.this, adError.getErrorCode(), adError.getErrorMessage(), true);
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // An impression notifies the show callback and, when adConfig is set, also tracks
                // the start of playback.
                if (FacebookRewardedAd.getRequestOnClick(FacebookRewardedAd.this) != null) {
                    FacebookRewardedAd.getRequestOnClickAction(FacebookRewardedAd.this).onAdImpression();
                }
                if (FacebookRewardedAd.getAdSpecOnImpression(FacebookRewardedAd.this) != null) {
                    AdTracker.trackRewardedPlayBegin(FacebookRewardedAd.getAdSpecOnReward(FacebookRewardedAd.this), FacebookRewardedAd.getRequestBeanOnImpression(FacebookRewardedAd.this), FacebookRewardedAd.this);
                }

            }

            @Override
            public void onRewardedVideoClosed() {
            }

            @Override
            public void onRewardedVideoActivityDestroyed() {
                // onAdClosed fires only when a show callback is set; while showCallback is still
                // null, the close is ignored.
                if (FacebookRewardedAd.setAdConfig(FacebookRewardedAd.this) != null) {
                    FacebookRewardedAd.getRequestOnDismiss(FacebookRewardedAd.this).onAdClosed();
                }
            }

            @Override
            public void onRewardedVideoCompleted() {
                // The reward is passed on through onAdRewarded when the video completes, again
                // only if a show callback is set.
                if (FacebookRewardedAd.getRequestOnImpression(FacebookRewardedAd.this) != null) {
                    FacebookRewardedAd.getRequestOnRewardAction(FacebookRewardedAd.this).onAdRewarded();
                }
            }
        }).withAdExperience(AdExperienceType.AD_EXPERIENCE_TYPE_REWARDED).build());
        // Counted as soon as the load starts, before its outcome is known.
        AdTracker.trackClientRequest(this.placementConfig, this.placement, this);
    }

    public static void reportError(FacebookRewardedAd ad, int errorCode, String errorMessage, boolean fromCallback) {
        ad.deliverFailure(errorCode, errorMessage, fromCallback);
    }

    public static void deliverResponse(FacebookRewardedAd ad, AdResponse response) {
        ad.deliverResponse(response);
    }

    @Override
    public void onRenderAd(Activity activity, String spaceId, int layoutId) {
        if (this.rewardedVideoAd != null) {
            // Stored before show so that callbacks fired during playback can reach it.
            this.showCallback = this.getShowCallback();
            this.rewardedVideoAd.show();
            // Requested right after show, regardless of whether playback actually starts.
            AppAdUtils.getInstance().markNeedsReload();
            // Fill is tracked only with a non-null adConfig; the ad is shown either way.
            if (this.adConfig != null) {
                AdTracker.trackFilled(this.adConfig, this.placement, this);
            }
        }

    }

    @Override
    public void onDestroy() {
        if (this.rewardedVideoAd != null) {
            this.rewardedVideoAd.destroy();
        }

        // Nulling after destroy means a later onRenderAd does nothing until load runs again.
        this.rewardedVideoAd = null;
        this.loadListener = null;
        this.showCallback = null;
    }

    public static AdRequestListener setAdConfig(FacebookRewardedAd ad) {
        return ad.showCallback;
    }

    public static AdRequestListener getRequestOnDismiss(FacebookRewardedAd ad) {
        return ad.showCallback;
    }

    public static AdRequestListener getRequestOnClick(FacebookRewardedAd ad) {
        return ad.showCallback;
    }

    public static AdRequestListener getRequestOnClickAction(FacebookRewardedAd ad) {
        return ad.showCallback;
    }

    public static AdGroupConfig getAdSpecOnImpression(FacebookRewardedAd ad) {
        return ad.adConfig;
    }

    public static AdGroupConfig getAdSpecOnReward(FacebookRewardedAd ad) {
        return ad.adConfig;
    }

    public static AdSourceConfig getRequestBeanOnImpression(FacebookRewardedAd ad) {
        return ad.placement;
    }

    public static AdRequestListener getRequestOnImpression(FacebookRewardedAd ad) {
        return ad.showCallback;
    }

    public static AdRequestListener getRequestOnRewardAction(FacebookRewardedAd ad) {
        return ad.showCallback;
    }

    public static AdGroupConfig getAdSpec(FacebookRewardedAd ad) {
        return ad.placementConfig;
    }

    public static AdSourceConfig getRequestBeanOnReward(FacebookRewardedAd ad) {
        return ad.placement;
    }

    public static AdRequestListener getRequestOnClickAlt(FacebookRewardedAd ad) {
        return ad.showCallback;
    }

    public static AdRequestListener getRequestOnClickActionAlt(FacebookRewardedAd ad) {
        return ad.showCallback;
    }


}
