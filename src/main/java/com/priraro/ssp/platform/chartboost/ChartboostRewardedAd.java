/*
 * Chartboost rewarded adapter: load creates a Rewarded ad for the placement ID and caches it, and
 * the SDK callback turns the cache result into a response or a failure for the request. onRenderAd
 * stores the show listener and forces the ad to show. Show-error, click, impression, dismiss and
 * reward events reach that listener only while showCallback is set, which runs from rendering
 * until onDestroy. The reward event is forwarded as onAdRewarded; destroy only drops references
 * and listeners.
 */
package com.priraro.ssp.platform.chartboost;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chartboost.sdk.ads.Rewarded;
import com.chartboost.sdk.callbacks.RewardedCallback;
import com.chartboost.sdk.events.CacheError;
import com.chartboost.sdk.events.CacheEvent;
import com.chartboost.sdk.events.ClickError;
import com.chartboost.sdk.events.ClickEvent;
import com.chartboost.sdk.events.DismissEvent;
import com.chartboost.sdk.events.ImpressionEvent;
import com.chartboost.sdk.events.RewardEvent;
import com.chartboost.sdk.events.ShowError;
import com.chartboost.sdk.events.ShowEvent;
import com.priraro.ssp.bean.AdGroupConfig;
import com.priraro.ssp.bean.AdSourceConfig;
import com.priraro.ssp.request.AdRequestListener;
import com.priraro.ssp.request.AdResponse;
import com.priraro.ssp.request.MagnetRequest;
import com.priraro.ssp.track.AdTracker;

public class ChartboostRewardedAd extends ChartboostAd {

    /**
     * Set by load and cleared by onDestroy; onRenderAd returns early while it is null.
     */
    private Rewarded rewarded;

    public ChartboostRewardedAd(AdGroupConfig adData, AdSourceConfig adConfig, MagnetRequest request) {
        super(adData, adConfig, request);
    }

    @Override
    public String getEVLAdFormat() {
        return "Rewarded";
    }

    @Override
    public void onDestroy() {
        // No view was added by this adapter, so dropping the reference and both listeners is all
        // the cleanup; a reward or dismiss arriving after this finds no listener and is dropped.
        rewarded = null;
        loadListener = null;
        showCallback = null;
    }

    /**
     * The activity argument is not used, and each call replaces the rewarded field with a new
     * instance.
     */
    @Override
    public void load(@Nullable Activity activity) {
        //创建对象
        rewarded = new Rewarded(placement.getPlacementId(), new RewardedCallback() {

            @Override
            public void onAdLoaded(@NonNull CacheEvent event, @Nullable CacheError errorCache) {
                // A null CacheError means success: the Chartboost ad ID replaces the UUID in adId
                // and a success response built from this adapter's configs is delivered.
                if (errorCache == null) {
                    adId = event.getAdID();
                    handleAdResponse(ChartboostRewardedAd.this, AdResponse.createSuccess(getAdData(ChartboostRewardedAd.this), getAdConfig(ChartboostRewardedAd.this), ChartboostRewardedAd.this));
                } else {
                    // Cache failures pass the SDK error code and text with tracking enabled.
                    handleAdError(ChartboostRewardedAd.this, errorCache.getCode().getErrorCode(), errorCache.toString(), true);
                }
            }

            @Override
            public void onAdRequestedToShow(@NonNull ShowEvent event) {
            }

            @Override
            public void onAdShown(@NonNull ShowEvent event, @Nullable ShowError error) {
                // showCallback is only set in onRenderAd, so a show error before rendering is
                // dropped; an error with no code is reported as -1.
                if (error != null && getShowCheckRequest(ChartboostRewardedAd.this) != null) {
                    ShowError.Code code = error.getCode();
                    getShowRequest(ChartboostRewardedAd.this).onAdFailed(code != null ? code.getErrorCode() : -1, error.toString());
                }
            }

            @Override
            public void onAdClicked(@NonNull ClickEvent event, @Nullable ClickError error) {
                // With no show listener the click is ignored, and a click carrying an error is not
                // reported either.
                if (getClickCheckRequest(ChartboostRewardedAd.this) == null) return;

                if (error == null) {
                    getClickRequest(ChartboostRewardedAd.this).onAdClicked();
                }
            }

            @Override
            public void onImpressionRecorded(@NonNull ImpressionEvent event) {
                // Impressions are forwarded only while a show listener is set.
                if (getImpressionCheckRequest(ChartboostRewardedAd.this) != null) {
                    getImpressionRequest(ChartboostRewardedAd.this).onAdImpression();
                }
            }

            @Override
            public void onAdDismiss(@NonNull DismissEvent event) {
                // Dismissal is reported to the listener as onAdClosed, and only while a show
                // listener is set.
                if (getDismissCheckRequest(ChartboostRewardedAd.this) != null) {
                    getDismissRequest(ChartboostRewardedAd.this).onAdClosed();
                }
            }

            @Override
            public void onRewardEarned(@NonNull RewardEvent event) {
                // The reward goes to the listener as onAdRewarded without reading anything from
                // the RewardEvent; it is dropped when no show listener is set.
                if (getRewardCheckRequest(ChartboostRewardedAd.this) != null) {
                    getRewardRequest(ChartboostRewardedAd.this).onAdRewarded();
                }
            }
        }, null);

        //开始请求
        rewarded.cache();
        // The request is tracked as soon as cache() is issued, not when the cache result arrives.
        AdTracker.trackClientRequest(placementConfig, placement, this);
    }

    @Override
    public void onRenderAd(Activity activity, String spaceId, int lauoutId) {
        super.onRenderAd(activity, spaceId, lauoutId);

        // Rendering before a successful load, or after destroy, does nothing beyond the super
        // call.
        if (rewarded == null) return;

        // Stored before rewarded.show() so the impression, reward and dismiss events that the show
        // fires find the listener.
        showCallback = getShowCallback();

        //强制展示
        rewarded.show();
    }

    /**
     * These static helpers take the instance explicitly so the anonymous RewardedCallback can
     * reach its delivery methods and fields through them.
     */
    public static void handleAdError(ChartboostRewardedAd instance, int errorCode, String errorMessage, boolean isTrack) {
        instance.deliverFailure(errorCode, errorMessage, isTrack);
    }

    public static void handleAdResponse(ChartboostRewardedAd instance, AdResponse adResponse) {
        instance.deliverResponse(adResponse);
    }

    public static AdGroupConfig getAdData(ChartboostRewardedAd instance) {
        return instance.placementConfig;
    }

    public static AdSourceConfig getAdConfig(ChartboostRewardedAd instance) {
        return instance.placement;
    }

    ///////////////////以下的几个内部回调方法用于给rewarded提供回调代理//////////////////////
    public static AdRequestListener getShowCheckRequest(ChartboostRewardedAd instance) {
        // Each check getter and its action getter return the same showCallback field, so a check
        // followed by the action reads the field twice.
        return instance.showCallback;
    }

    public static AdRequestListener getShowRequest(ChartboostRewardedAd instance) {
        return instance.showCallback;
    }

    public static AdRequestListener getClickCheckRequest(ChartboostRewardedAd instance) {
        return instance.showCallback;
    }

    public static AdRequestListener getClickRequest(ChartboostRewardedAd instance) {
        return instance.showCallback;
    }

    public static AdRequestListener getImpressionCheckRequest(ChartboostRewardedAd instance) {
        return instance.showCallback;
    }

    public static AdRequestListener getImpressionRequest(ChartboostRewardedAd instance) {
        return instance.showCallback;
    }

    public static AdRequestListener getDismissCheckRequest(ChartboostRewardedAd instance) {
        return instance.showCallback;
    }

    public static AdRequestListener getDismissRequest(ChartboostRewardedAd instance) {
        return instance.showCallback;
    }

    public static AdRequestListener getRewardCheckRequest(ChartboostRewardedAd instance) {
        // The reward pair also returns showCallback, so the reward goes to the same listener as
        // every other show event.
        return instance.showCallback;
    }

    public static AdRequestListener getRewardRequest(ChartboostRewardedAd instance) {
        return instance.showCallback;
    }

}
