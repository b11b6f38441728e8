/*
 * Wraps a Google Mobile Ads interstitial as an AdmobBaseAd. load() picks a context, requests the
 * ad and keeps the returned InterstitialAd in the ad field. onRenderAd() attaches paid-event and
 * full-screen callbacks to that ad and shows it. The ad field is the state shared between the two
 * steps, so rendering before a successful load reports a show failure. A dismissal, or a show
 * failure with showResult true, calls onDestroy, which detaches the SDK callbacks and clears the
 * ad and both listeners.
 */
package com.priraro.ssp.platform.go;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.brarinex.base.AppThread;
import com.priraro.ssp.bean.AdGroupConfig;
import com.priraro.ssp.bean.AdSourceConfig;
import com.priraro.ssp.request.AdResponse;
import com.priraro.ssp.request.MagnetRequest;
import com.priraro.ssp.taichi.RevenueTracker;
import com.priraro.ssp.track.AdTracker;
import com.priraro.ssp.util.AppAdUtils;

public class GoInterstitialAd extends AdmobBaseAd {
    /**
     * Null before a load succeeds, after a failed load and after onDestroy.
     */
    private InterstitialAd ad;

    @Override
    public String getEVLAdFormat() {
        return "Interstitial";
    }

    @Nullable
    @Override
    public String getAdUnitName() {
        if (ad != null && ad.getResponseInfo() != null) {
            return ad.getResponseInfo().getResponseId();
        }
        return null;
    }

    public GoInterstitialAd(AdGroupConfig adGroupConfig, AdSourceConfig placementConfig, MagnetRequest magnetRequest) {
        super(adGroupConfig, placementConfig, magnetRequest);
    }

    @Override
    public void onDestroy() {
        if (ad != null) {
            ad.setFullScreenContentCallback(null);
            // Clearing the paid listener as well means no revenue is reported for a destroyed
            // instance.
            ad.setOnPaidEventListener(null);
            ad = null;
        }
        loadListener = null;
        showCallback = null;
    }

    @Nullable
    @Override
    public String getAdapterClassName() {
        if (ad != null && ad.getResponseInfo() != null) {
            return ad.getResponseInfo().getMediationAdapterClassName();
        }
        return null;
    }

    @Override
    public void load(@Nullable Activity activity) {
        AdRequest adRequest = new AdRequest.Builder().build();
        Activity oAct;
        Context context;
        // GM sources prefer the current ad activity, then the caller's activity
        if ("GM".equals(placement.getAdSource())) {
            oAct = AppAdUtils.getInstance().getAdActivity();
            if (oAct != null) {
                context = oAct;
            } else if (activity != null) {
                context = activity;
            } else {
                // This is the last resort for GM sources, and the main context is the only choice
                // for every other source below.
                context = AppThread.getMainContext();
            }
        } else {
            context = AppThread.getMainContext();
        }
        InterstitialAd.load(context, placement.getPlacementId(), adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                super.onAdLoaded(interstitialAd);
                ad = interstitialAd;
                deliverResponse(AdResponse.createSuccess(placementConfig, placement, GoInterstitialAd.this));
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                // A failed load drops any ad kept from an earlier success, so a later render fails
                // instead of showing stale content.
                ad = null;
                deliverFailure(loadAdError.getCode(), loadAdError.getMessage(), true);
            }
        });
        AdTracker.trackClientRequest(placementConfig, placement, this);
    }


    @Override
    public void onRenderAd(Activity activity, String spaceId, int position) {
        // If nothing is loaded or the ad was already destroyed, the render fails at once with code
        // -1, before showCallback is refreshed.
        if (ad == null) {
            onShowFailed2(-1, "Go interstitial ad render failed", true);
            return;
        }
        showCallback = getShowCallback();

        ad.setOnPaidEventListener(new OnPaidEventListener() {
            @Override
            public void onPaidEvent(@NonNull AdValue adValue) {
                RevenueTracker.reportGoRevenue(GoInterstitialAd.this, adValue);
            }
        });
        ad.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdClicked() {
                super.onAdClicked();
                if (showCallback != null) {
                    showCallback.onAdClicked();
                }
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                super.onAdDismissedFullScreenContent();
                if (showCallback != null) {
                    showCallback.onAdClosed();
                }
                // Destroying on dismissal clears ad, so a second render of this instance fails on
                // the null check.
                onDestroy();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                super.onAdFailedToShowFullScreenContent(adError);
                // This goes through the onShowFailed2 override below, which destroys the ad
                // because showResult is true.
                onShowFailed2(adError.getCode(), adError.toString(), true);
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
            }

            @Override
            public void onAdShowedFullScreenContent() {
                super.onAdShowedFullScreenContent();
                if (showCallback != null) {
                    showCallback.onAdImpression();
                }
            }
        });
        // The fill is tracked only if show returns normally; an exception is reported as a render
        // failure and also triggers onDestroy.
        try {
            ad.show(activity);
            AdTracker.trackFilled(adConfig, placement, this);
        } catch (Exception e) {
            onShowFailed2(-1, "Go interstitial ad render failed", true);
        }
    }

    @Override
    public void onShowFailed2(int errorCode, String errorMsg, boolean showResult) {
        super.onShowFailed2(errorCode, errorMsg, showResult);
        // A failure with showResult true tears the ad down; with false, the loaded ad is kept and
        // can still be rendered.
        if (showResult) {
            onDestroy();
        }
    }
}
