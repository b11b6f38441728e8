/*
 * Wraps a Google Mobile Ads app-open ad as an AdmobBaseAd. load() requests the ad using the main
 * application context and stores the returned AppOpenAd. onRenderAd() then attaches paid-event and
 * full-screen callbacks and shows the ad over the given activity. The appOpenAd field is the state
 * shared between these two steps, so rendering before a successful load reports a show failure.
 * Show events go to the callback from getShowCallback, and both a dismissal and a show failure
 * with showResult true release everything held by the OpenAdManager singleton.
 */
package com.priraro.ssp.platform.go;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.brarinex.base.AppThread;
import com.priraro.ssp.bean.AdGroupConfig;
import com.priraro.ssp.bean.AdSourceConfig;
import com.priraro.ssp.request.AdResponse;
import com.priraro.ssp.request.MagnetRequest;
import com.priraro.ssp.taichi.RevenueTracker;
import com.priraro.ssp.track.AdTracker;
import com.priraro.ssp.util.OpenAdManager;

import java.util.Date;

public class GoAppOpenAd extends AdmobBaseAd {
    /**
     * Set only by a successful load and cleared by onDestroy; null means there is nothing to show
     * or describe.
     */
    private AppOpenAd appOpenAd;
    /**
     * Wall-clock milliseconds of the last successful load, taken from new Date() in onAdLoaded.
     */
    private long loadTime = 0;

    @Override
    public String getEVLAdFormat() {
        return "APP Open";
    }

    @Nullable
    @Override
    public String getAdUnitName() {
        // Both the ad and its ResponseInfo can be null before a load completes or after destroy,
        // so either being null yields null.
        if (appOpenAd != null && appOpenAd.getResponseInfo() != null) {
            return appOpenAd.getResponseInfo().getResponseId();
        }
        return null;
    }

    public GoAppOpenAd(AdGroupConfig adGroupConfig, AdSourceConfig placementConfig, MagnetRequest magnetRequest) {
        super(adGroupConfig, placementConfig, magnetRequest);
    }

    @Override
    public void onDestroy() {
        // Detaching the full-screen callback means later SDK show events no longer reach this
        // torn-down instance.
        if (appOpenAd != null) {
            appOpenAd.setFullScreenContentCallback(null);
            appOpenAd = null;
        }
        loadListener = null;
        showCallback = null;
    }

    @Nullable
    @Override
    public String getAdapterClassName() {
        if (appOpenAd != null && appOpenAd.getResponseInfo() != null) {
            return appOpenAd.getResponseInfo().getMediationAdapterClassName();
        }
        return null;
    }

    @Override
    public void load(@Nullable Activity activity) {
        // A plain request with no extras; the placement id given to AppOpenAd.load selects the ad
        // unit.
        AdRequest adRequest = new AdRequest.Builder().build();
        AppOpenAd.AppOpenAdLoadCallback loadCallback = new AppOpenAd.AppOpenAdLoadCallback() {
            @Override
            public void onAdLoaded(AppOpenAd ad) {
                appOpenAd = ad;
                loadTime = (new Date()).getTime();
                // Success is reported only after the ad is stored, so code reacting to the
                // response can already render it.
                deliverResponse(AdResponse.createSuccess(placementConfig, placement, GoAppOpenAd.this));
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                deliverFailure(loadAdError.getCode(), loadAdError.getMessage(), true);
            }
        };
        // The application-wide main context is used rather than the activity argument, so loading
        // works even when activity is null.
        AppOpenAd.load(
                AppThread.getMainContext(), placement.getPlacementId(), adRequest,
                loadCallback);
        // AppOpenAd.load returns before the ad arrives, so the client request is tracked right
        // after the request starts, not on completion.
        AdTracker.trackClientRequest(placementConfig, placement, this);
    }

    @Override
    public void onShowFailed2(int errorCode, String errorMsg, boolean showResult) {
        super.onShowFailed2(errorCode, errorMsg, showResult);
        // The OpenAdManager is emptied only when showResult is true; with false, the ads it holds
        // stay in place.
        if (showResult) {
            OpenAdManager.getInstance().releaseAll();
        }
    }

    @Override
    public void onRenderAd(Activity activity, String spaceId, int position) {
        // The callback is fetched before the null check, so showCallback is refreshed even when
        // this render fails.
        showCallback = getShowCallback();

        if (appOpenAd == null) {
            onShowFailed2(-1, "Go open ad render failed", true);
            return;
        }

        // Each paid event forwards the SDK's AdValue, together with this ad, to RevenueTracker.
        appOpenAd.setOnPaidEventListener(new OnPaidEventListener() {
            @Override
            public void onPaidEvent(@NonNull AdValue adValue) {
                RevenueTracker.reportGoRevenue(GoAppOpenAd.this, adValue);
            }
        });
        appOpenAd.setFullScreenContentCallback(new FullScreenContentCallback() {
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
                // A dismissal ends the app-open display, so the shared manager is released after
                // the close has been reported.
                OpenAdManager.getInstance().releaseAll();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                super.onAdFailedToShowFullScreenContent(adError);
                onShowFailed2(adError.getCode(), adError.toString(), true);
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
            }

            @Override
            public void onAdShowedFullScreenContent() {
                super.onAdShowedFullScreenContent();
                // The impression reported to the caller comes from the ad appearing full screen,
                // not from onAdImpression above.
                if (showCallback != null) {
                    showCallback.onAdImpression();
                }
            }
        });
        // If show throws, the fill is not tracked and the exception takes the same failure path as
        // a missing ad.
        try {
            appOpenAd.show(activity);
            AdTracker.trackFilled(adConfig, placement, this);
        } catch (Exception e) {
            onShowFailed2(-1, "Go open ad render failed", true);
        }
    }
}
