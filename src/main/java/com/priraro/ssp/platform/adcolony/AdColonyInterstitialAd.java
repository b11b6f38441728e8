/*
 * Interstitial format. load requests a full-screen AdColony ad for the placement ID and records
 * the client request. A fill stores the ad object and delivers success; a no-fill delivers failure
 * -17. onRenderAd shows the stored ad only if it exists and has not expired, and tracks fill on
 * success. An expired ad or a refused show goes to onShowFailed2, which destroys the ad when the
 * failure is fatal. Open, click and close events from the SDK reach showCallback as impression,
 * click and close.
 */
package com.priraro.ssp.platform.adcolony;

import android.app.Activity;

import androidx.annotation.Nullable;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyZone;
import com.priraro.ssp.bean.AdGroupConfig;
import com.priraro.ssp.bean.AdSourceConfig;
import com.priraro.ssp.request.AdRequestListener;
import com.priraro.ssp.request.AdResponse;
import com.priraro.ssp.request.MagnetRequest;
import com.priraro.ssp.track.AdTracker;
import com.priraro.ssp.util.AppAdUtils;

public class AdColonyInterstitialAd extends AdColonyAd {
    /**
     * Held from fill until onDestroy; onRenderAd checks it for null and expiry before each show.
     */
    private AdColonyInterstitial interstitial;

    public AdColonyInterstitialAd(AdGroupConfig placementConfig, AdSourceConfig placement, MagnetRequest adColonyInterstitialRequest) {
        super(placementConfig, placement, adColonyInterstitialRequest);
    }

    @Override
    public String getEVLAdFormat() {
        return "Interstitial";
    }

    @Override
    public void load(@Nullable Activity activity) {
        AdColonyInterstitialListener adColonyInterstitialListener = new AdColonyInterstitialListener() {
            @Override
            public void onRequestFilled(AdColonyInterstitial ad) {
                // Stored before success is delivered, so a render started from that callback finds
                // the ad.
                setInterstitial(ad);
                deliverResponse(AdResponse.createSuccess(getGroupConfig(), getAdData(), AdColonyInterstitialAd.this));
            }

            @Override
            public void onRequestNotFilled(AdColonyZone zone) {
                super.onRequestNotFilled(zone);
                reportFailure(-17, "ad load failed", true);
            }

            @Override
            public void onOpened(AdColonyInterstitial ad) {
                super.onOpened(ad);
                // Every callback getter returns showCallback, so each guard checks the same object
                // that is then invoked.
                if (getCloseCallback() != null) {
                    // Opening the ad is what counts as the impression.
                    getOpenCallback().onAdImpression();
                }
            }

            @Override
            public void onClicked(AdColonyInterstitial ad) {
                super.onClicked(ad);
                if (getFailCallback() != null) {
                    getClickCallback().onAdClicked();
                }
            }

            @Override
            public void onClosed(AdColonyInterstitial ad) {
                super.onClosed(ad);
                if (getLeaveCallback() != null) {
                    getRewardCallback().onAdClosed();
                }
            }

            @Override
            public void onLeftApplication(AdColonyInterstitial ad) {
                super.onLeftApplication(ad);
                // As in the other formats, leaving the app sets the reload flag on AppAdUtils.
                AppAdUtils.getInstance().markNeedsReload();
            }

        };
        // Asynchronous request; fill or no-fill arrives through the listener above, and the
        // request is tracked right away either way.
        AdColony.requestInterstitial(placement.getPlacementId(), adColonyInterstitialListener);
        AdTracker.trackClientRequest(placementConfig, placement, AdColonyInterstitialAd.this);
    }

    @Override
    public void onRenderAd(Activity activity, String spaceId, int formatId) {
        super.onRenderAd(activity, spaceId, formatId);
        // A null ad covers both a load that never filled and one already destroyed; either one,
        // like an expired ad, fails the show.
        if (interstitial != null && !interstitial.isExpired()) {
            // showCallback is set before show(), so callbacks fired during display reach the
            // current request's listener.
            showCallback = getShowCallback();
            // show() returning false means AdColony did not display the ad; fill is tracked only
            // when it returns true.
            if (interstitial.show()) {
                AdTracker.trackFilled(adConfig, placement, AdColonyInterstitialAd.this);
            } else {
                // Both failure paths pass isFatal true, so the override below destroys the ad in
                // each case.
                onShowFailed2(-1, "Adcolony interstitial ad show failed", true);
            }
        } else {
            onShowFailed2(-1, "Adcolony interstitial ad is expired", true);
        }

    }

    @Override
    public void onShowFailed2(int errorCode, String reason, boolean isFatal) {
        super.onShowFailed2(errorCode, reason, isFatal);
        // Non-fatal failures leave the ad in place; fatal ones cancel and destroy it.
        if (isFatal) {
            onDestroy();
        }
    }

    private AdColonyInterstitial setInterstitial(AdColonyInterstitial interstitial) {
        this.interstitial = interstitial;
        return interstitial;
    }

    private AdRequestListener getRewardCallback() {
        return showCallback;
    }

    private AdSourceConfig getAdData() {
        return placement;
    }

    private AdRequestListener getClickCallback() {
        return showCallback;
    }

    private AdRequestListener getCloseCallback() {
        return showCallback;
    }

    private AdRequestListener getOpenCallback() {
        return showCallback;
    }

    private AdRequestListener getLeaveCallback() {
        return showCallback;
    }

    private AdRequestListener getFailCallback() {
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
        if (interstitial != null) {
            // The ad is cancelled and destroyed before the reference is cleared, and the null
            // check makes repeated calls do nothing.
            interstitial.cancel();
            interstitial.destroy();
            interstitial = null;
        }
    }
}
