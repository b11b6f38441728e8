/*
 * Adapts an Ad Manager interstitial to the platform's base ad type in two phases. load asks the
 * SDK for an ad, and the load callback stores it and reports success or the SDK error. onRenderAd
 * installs paid-event and full-screen callbacks and then shows the ad on the given activity. A
 * missing ad, a thrown show or an SDK show failure all go through onShowFailed2, which releases
 * the ad when notifyFailed is true. Dismissal forwards a close to the show callback and also
 * releases the ad, so a dismissed ad cannot be rendered again.
 */
package com.priraro.ssp.platform.goam;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback;
import com.brarinex.base.AppThread;
import com.priraro.ssp.bean.AdGroupConfig;
import com.priraro.ssp.bean.AdSourceConfig;
import com.priraro.ssp.platform.go.AdmobBaseAd;
import com.priraro.ssp.request.AdResponse;
import com.priraro.ssp.request.MagnetRequest;
import com.priraro.ssp.taichi.RevenueTracker;
import com.priraro.ssp.track.AdTracker;

public class GoAmInterstitial extends AdmobBaseAd {

    /**
     * Ad from the last successful load; it is null before loading, after a failed load, and after
     * onDestroy or dismissal.
     */
    private AdManagerInterstitialAd interstitialAd;

    public GoAmInterstitial(AdGroupConfig spaceId2, AdSourceConfig placement, MagnetRequest request) {
        super(spaceId2, placement, request);
    }

    @Override
    public String getEVLAdFormat() {
        return "Interstitial";
    }

    @Override
    public String getAdUnitName() {
        if (interstitialAd != null
                && interstitialAd.getResponseInfo() != null) {
            return interstitialAd.getResponseInfo().getResponseId();
        }
        return null;
    }

    @Override
    public void onDestroy() {
        if (interstitialAd != null) {
            // The listeners are detached before the reference is dropped, so events arriving after
            // destruction no longer reach this adapter.
            interstitialAd.setFullScreenContentCallback(null);
            interstitialAd.setOnPaidEventListener(null);
            interstitialAd = null;
        }
        loadListener = null;
        showCallback = null;
    }

    @Override
    public String getAdapterClassName() {
        if (interstitialAd != null
                && interstitialAd.getResponseInfo() != null) {
            return interstitialAd.getResponseInfo().getMediationAdapterClassName();
        }
        return null;
    }

    @Override
    public void load(@Nullable Activity activity) {
        AdManagerAdRequest adRequest = new AdManagerAdRequest.Builder().build();

        // The load is asynchronous: the callback runs later and fills interstitialAd, while the
        // request is tracked immediately below.
        AdManagerInterstitialAd.load(AppThread.getMainContext(), placement.getPlacementId(),
                adRequest, new AdManagerInterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull AdManagerInterstitialAd interstitialAd) {
                        super.onAdLoaded(interstitialAd);
                        // The qualified name is needed because the callback parameter shadows the
                        // field.
                        GoAmInterstitial.this.interstitialAd = interstitialAd;
                        deliverResponse(AdResponse.createSuccess(placementConfig, placement, GoAmInterstitial.this));
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        // Clears any ad from an earlier load, so a failed reload cannot later
                        // render a stale one.
                        GoAmInterstitial.this.interstitialAd = null;

                        deliverFailure(loadAdError.getCode(), loadAdError.getMessage(), true);
                    }
                });

        AdTracker.trackClientRequest(placementConfig, placement, GoAmInterstitial.this);
    }

    @Override
    public void onRenderAd(Activity activity, String spaceId, int contentResId) {
        // Rendering before a successful load reports a show failure with code -1 and notifyFailed
        // true, which also runs onDestroy.
        if (interstitialAd == null) {
            onShowFailed2(-1, "Go interstitial ad render failed", true);
            return;
        }
        // The show callback is fetched before the listeners are attached, so the first SDK events
        // already find it.
        showCallback = getShowCallback();

        interstitialAd.setOnPaidEventListener(new OnPaidEventListener() {
            @Override
            public void onPaidEvent(@NonNull AdValue adValue) {
                RevenueTracker.reportGoRevenue(GoAmInterstitial.this, adValue);
            }
        });
        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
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
                // Releasing after the close clears the listeners and callbacks, so nothing further
                // is forwarded for this ad.
                onDestroy();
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
                // Callers get their impression here, when the ad is shown full screen; the SDK
                // impression callback above only calls super.
                super.onAdShowedFullScreenContent();
                if (showCallback != null) {
                    showCallback.onAdImpression();
                }
            }
        });

        try {
            interstitialAd.show(activity);
            // Fill is tracked only after show returns without throwing.
            AdTracker.trackFilled(adConfig, placement, GoAmInterstitial.this);
        } catch (Exception e) {
            // An exception from show goes down the same failure path as a missing ad, including
            // the release.
            onShowFailed2(-1, "Go interstitial ad render failed", true);
        }
    }

    @Override
    public void onShowFailed2(int i, String s, boolean notifyFailed) {
        // The base class handles the reporting. When notifyFailed is true, the ad is also
        // released, so a failure from the SDK show callback leaves interstitialAd null.
        super.onShowFailed2(i, s, notifyFailed);
        if (notifyFailed) {
            onDestroy();
        }
    }


}
