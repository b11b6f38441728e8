/*
 * Interstitial form of the Vungle ad: load() builds an SDK InterstitialAd with a default AdConfig
 * and reports load success or failure through the base class, and onRenderAd() plays it on the
 * given Activity. The SDK listener forwards impression, close and click events to showCallback,
 * which onRenderAd assigns, so those events reach the host only once it is set. No view of its own
 * is built, and onDestroy only detaches the SDK listener.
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
import com.vungle.ads.InterstitialAd;
import com.vungle.ads.InterstitialAdListener;
import com.vungle.ads.VungleError;

public class VungleInterstitialAd extends VungleAdBase {

    /**
     * Replaced on each load(); checked for null and playability before play.
     */
    private InterstitialAd interstitialAd;

    public VungleInterstitialAd(AdGroupConfig adConfig, AdSourceConfig placement, MagnetRequest request) {
        super(adConfig, placement, request);
    }

    @Override
    public String getEVLAdFormat() {
        return "Interstitial";
    }

    @Override
    public void load(@Nullable Activity activity) {
        // The main application context is used because the Activity argument may be null.
        interstitialAd = new InterstitialAd(AppThread.getMainContext(), placement.getPlacementId(), new AdConfig());
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onAdLoaded(@NonNull BaseAd baseAd) {
                handleResponse(VungleInterstitialAd.this, AdResponse.createSuccess(getBean(VungleInterstitialAd.this), getExtraBean(VungleInterstitialAd.this), VungleInterstitialAd.this));
            }

            @Override
            public void onAdStart(@NonNull BaseAd baseAd) {
            }

            @Override
            public void onAdFailedToLoad(@NonNull BaseAd baseAd, @NonNull VungleError adError) {
                // Load errors go through deliverFailure. Play errors below go to onShowFailed2, so
                // the host sees those as show failures instead.
                handleFailure(VungleInterstitialAd.this, adError.getCode(), adError.getErrorMessage(), true);
            }

            @Override
            public void onAdFailedToPlay(@NonNull BaseAd baseAd, @NonNull VungleError adError) {
                onShowFailed2(adError.getCode(), adError.getErrorMessage(), true);
            }

            @Override
            public void onAdImpression(@NonNull BaseAd baseAd) {
                // Both accessors read showCallback, and this check drops impressions that arrive
                // while it is unset.
                if (getImpressionRequestOrNull(VungleInterstitialAd.this) != null) {
                    getImpressionRequest(VungleInterstitialAd.this).onAdImpression();
                }
            }

            @Override
            public void onAdEnd(@NonNull BaseAd baseAd) {
                if (getEndRequestOrNull(VungleInterstitialAd.this) != null) {
                    // The SDK's end of the ad is reported to the host as onAdClosed.
                    getEndRequest(VungleInterstitialAd.this).onAdClosed();
                }
            }

            @Override
            public void onAdClicked(@NonNull BaseAd baseAd) {
                if (getClickRequestOrNull(VungleInterstitialAd.this) != null) {
                    getClickRequest(VungleInterstitialAd.this).onAdClicked();
                }
            }

            @Override
            public void onAdLeftApplication(@NonNull BaseAd baseAd) {
                // Leaving the app only flags AppAdUtils to reload; nothing is sent to
                // showCallback.
                AppAdUtils.getInstance().markNeedsReload();
            }
        });
        interstitialAd.load(null);
        // Counts the request as soon as it is issued, whatever the SDK answers later.
        AdTracker.trackClientRequest(placementConfig, placement, this);
    }

    // Accessors used by the SDK listener callbacks.
    public static void handleFailure(VungleInterstitialAd ad, int code, String message, boolean triggerPlatformNoFill) {
        ad.deliverFailure(code, message, triggerPlatformNoFill);
    }

    public static void handleResponse(VungleInterstitialAd ad, AdResponse response) {
        ad.deliverResponse(response);
    }

    public static AdRequestListener getImpressionRequest(VungleInterstitialAd ad) {
        return ad.showCallback;
    }

    public static AdRequestListener getImpressionRequestOrNull(VungleInterstitialAd ad) {
        return ad.showCallback;
    }

    public static AdRequestListener getEndRequest(VungleInterstitialAd ad) {
        return ad.showCallback;
    }

    public static AdRequestListener getEndRequestOrNull(VungleInterstitialAd ad) {
        return ad.showCallback;
    }

    public static AdRequestListener getClickRequest(VungleInterstitialAd ad) {
        return ad.showCallback;
    }

    public static AdRequestListener getClickRequestOrNull(VungleInterstitialAd ad) {
        return ad.showCallback;
    }

    public static AdGroupConfig getBean(VungleInterstitialAd ad) {
        return ad.placementConfig;
    }

    public static AdSourceConfig getExtraBean(VungleInterstitialAd ad) {
        return ad.placement;
    }

    @Override
    public void onRenderAd(Activity activity, String spaceId, int containerViewId) {
        super.onRenderAd(activity, spaceId, containerViewId);
        // Assigned before play() so the impression and close callbacks that follow find a
        // listener.
        showCallback = getShowCallback();
        // If the ad was never loaded, or the SDK says it cannot play, the host gets show failure
        // -1 and nothing is played.
        if (interstitialAd != null && interstitialAd.canPlayAd()) {
            interstitialAd.play(activity);
            // Filled is tracked once play() has been requested, apart from the later impression
            // callback.
            AdTracker.trackFilled(adConfig, placement, this);
        } else
            onShowFailed2(-1, "Vungle interstitial ad can not play", true);
    }

    @Override
    public void onDestroy() {
        if (interstitialAd != null) {
            // Removing the listener keeps later SDK events from reaching this object.
            interstitialAd.setAdListener(null);
            interstitialAd = null;
        }
    }

}
