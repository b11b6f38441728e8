/*
 * Loads a full-screen Audience Network interstitial and shows it on render, mapping the SDK
 * listener events onto the load listener and the show callback. load creates a new SDK ad and
 * starts an asynchronous load whose success or error goes to deliverResponse or deliverFailure.
 * onRenderAd then shows the loaded ad, and the click, impression and dismiss events reach
 * showCallback through the static getters. onDestroy releases the SDK ad and clears both
 * listeners.
 */
package com.priraro.ssp.platform.fb;

import android.app.Activity;

import androidx.annotation.Nullable;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.brarinex.base.AppThread;
import com.priraro.ssp.bean.AdGroupConfig;
import com.priraro.ssp.bean.AdSourceConfig;
import com.priraro.ssp.request.AdRequestListener;
import com.priraro.ssp.request.AdResponse;
import com.priraro.ssp.request.MagnetRequest;
import com.priraro.ssp.track.AdTracker;
import com.priraro.ssp.util.AppAdUtils;

public class FacebookInterstitialAd extends FacebookBaseAd {
    /**
     * Replaced on every load and nulled by onDestroy; onRenderAd does nothing while it is null.
     */
    InterstitialAd interstitialAd;

    public FacebookInterstitialAd(AdGroupConfig adSpec, AdSourceConfig requestBean, MagnetRequest magnetRequest) {
        super(adSpec, requestBean, magnetRequest);
    }

    @Override
    public String getEVLAdFormat() {
        return "Interstitial";
    }

    @Override
    public void load(@Nullable Activity activity) {
        // Uses the main context from AppThread, so the passed activity, which may be null, is not
        // needed to load.
        this.interstitialAd = new InterstitialAd(AppThread.getMainContext(), this.placement.getPlacementId());
        this.interstitialAd.loadAd(this.interstitialAd.buildLoadAdConfig().withAdListener(new InterstitialAdListener() {
            @Override
            public void onAdClicked(Ad ad) {
                if (FacebookInterstitialAd.getRequestOnClick(FacebookInterstitialAd.this) != null) {
                    FacebookInterstitialAd.getRequestOnClickAction(FacebookInterstitialAd.this).onAdClicked();
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                FacebookInterstitialAd.deliverResponse(FacebookInterstitialAd.this, AdResponse.createSuccess(FacebookInterstitialAd.getAdSpec(FacebookInterstitialAd.this), FacebookInterstitialAd.getRequestBean(FacebookInterstitialAd.this), FacebookInterstitialAd.this));
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // SDK failures keep the SDK's own code and message and pass fromCallback true to
                // mark them as asynchronous.
                FacebookInterstitialAd.reportError(FacebookInterstitialAd.this, adError.getErrorCode(), adError.getErrorMessage(), true);
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Dismissal is reported as onAdClosed only when a show callback is set; while
                // showCallback is still null the event is ignored.
                if (FacebookInterstitialAd.getRequestOnLoad(FacebookInterstitialAd.this) != null) {
                    FacebookInterstitialAd.getRequestOnDismiss(FacebookInterstitialAd.this).onAdClosed();
                }
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                if (FacebookInterstitialAd.getRequestOnImpression(FacebookInterstitialAd.this) != null) {
                    FacebookInterstitialAd.getRequestOnImpressionAction(FacebookInterstitialAd.this).onAdImpression();
                }
            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }
        }).build());
        // Tracked right after loadAd starts, before the result arrives, so a request is counted
        // whether it later succeeds or fails.
        AdTracker.trackClientRequest(this.placementConfig, this.placement, this);
    }

    public static void reportError(FacebookInterstitialAd ad, int errorCode, String errorMessage, boolean fromCallback) {
        ad.deliverFailure(errorCode, errorMessage, fromCallback);
    }
    public static void deliverResponse(FacebookInterstitialAd ad, AdResponse response) {
        ad.deliverResponse(response);
    }

    @Override
    public void onRenderAd(Activity activity, String spaceId, int layoutId) {
        if (this.interstitialAd != null) {
            // The callback is stored before show so that events fired during display can reach it.
            this.showCallback = this.getShowCallback();
            this.interstitialAd.show();
            // Called right after show is asked for, whether or not display succeeds.
            AppAdUtils.getInstance().markNeedsReload();
            // Fill is tracked only when adConfig is set; a null adConfig skips tracking but the ad
            // is still shown.
            if (this.adConfig != null) {
                AdTracker.trackFilled(this.adConfig, this.placement, this);
            }
        }
    }

    @Override
    public void onDestroy() {
        if (this.interstitialAd != null) {
            this.interstitialAd.destroy();
        }

        this.interstitialAd = null;
        this.loadListener = null;
        this.showCallback = null;
    }


    public static AdRequestListener getRequestOnLoad(FacebookInterstitialAd ad) {
        return ad.showCallback;
    }

    public static AdRequestListener getRequestOnDismiss(FacebookInterstitialAd ad) {
        return ad.showCallback;
    }

    public static AdRequestListener getRequestOnClick(FacebookInterstitialAd ad) {
        return ad.showCallback;
    }

    public static AdRequestListener getRequestOnClickAction(FacebookInterstitialAd ad) {
        return ad.showCallback;
    }

    public static AdRequestListener getRequestOnImpression(FacebookInterstitialAd ad) {
        return ad.showCallback;
    }

    public static AdRequestListener getRequestOnImpressionAction(FacebookInterstitialAd ad) {
        return ad.showCallback;
    }

    public static AdGroupConfig getAdSpec(FacebookInterstitialAd ad) {
        return ad.placementConfig;
    }

    public static AdSourceConfig getRequestBean(FacebookInterstitialAd ad) {
        return ad.placement;
    }
}
