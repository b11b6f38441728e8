/*
 * Shared base for the Audience Network formats: it holds the process-wide SDK state, builds and
 * loads the banner view, and routes SDK listener events back into the UniformAd delivery methods.
 * show checks the activity and the static initialized flag, then calls the subclass's load, whose
 * listener later calls deliverResponse or deliverFailure. The static getters each return
 * showCallback, placementConfig or placement, so a callback's null check reads whatever listener
 * is set when the event fires.
 */
package com.priraro.ssp.platform.fb;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.AudienceNetworkActivity;
import com.facebook.ads.AudienceNetworkAds;
import com.brarinex.base.AppThread;
import com.priraro.ssp.bean.AdGroupConfig;
import com.priraro.ssp.bean.AdSourceConfig;
import com.priraro.ssp.platform.UniformAd;
import com.priraro.ssp.request.AdRequestListener;
import com.priraro.ssp.request.AdResponse;
import com.priraro.ssp.request.MagnetRequest;
import com.priraro.ssp.util.SystemUtils;

public abstract class FacebookBaseAd extends UniformAd {
    /**
     * Set by initSdk; while false, isAudienceNetworkActivity answers false for every activity.
     */
    private static volatile boolean audienceNetworkPresent;
    /**
     * Becomes true only after initialize returns without throwing; show refuses to load until
     * then.
     */
    protected static volatile boolean sdkInitialized;
    /**
     * The SDK banner view, created lazily by loadAdView and released by destroyAdView; it is
     * separate from the inherited adView container.
     */
    protected AdView adView2;

    public FacebookBaseAd(AdGroupConfig adSpec, AdSourceConfig requestBean, MagnetRequest magnetRequest) {
        super(adSpec, requestBean, magnetRequest);
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    public void destroyAdView() {
        if (this.adView2 != null) {
            this.adView2.destroy();
            this.adView2 = null;
        }
    }

    public void loadAdView() {
        if (this.adView2 == null) {
            int width = this.placement.getAdWidth();
            int height = this.placement.getAdHeight();
            AdSize adSize;
            // Fall back to the standard 50dp banner unless a usable custom size is configured
            if (height == 50 || width <= 0 || height <= 0) {
                adSize = AdSize.BANNER_HEIGHT_50;
            } else {
                // Reached for example with width 300 and height 250; 320 by 50, or any zero or
                // negative side, took the standard banner above.
                adSize = new AdSize(width, height);
            }

            // Built on the main context from AppThread, not on an activity, so loading needs no
            // activity.
            this.adView2 = new AdView(AppThread.getMainContext(), this.placement.getPlacementId(), adSize);
        }

        this.adView2.loadAd(this.adView2.buildLoadAdConfig().withAdListener(new AdListener() {
            @Override
            public void onAdClicked(Ad ad) {
                if (FacebookBaseAd.getRequestOnClick(FacebookBaseAd.this) != null) {
                    FacebookBaseAd.getRequestOnClickAction(FacebookBaseAd.this).onAdClicked();
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // A null ad is reported as a -11 failure, and the view is discarded so the next
                // load builds a fresh one.
                if (ad == null) {
                    FacebookBaseAd.reportDisplayError(FacebookBaseAd.this, -11, "ad engine not match", true);
                    FacebookBaseAd.this.destroyAdView();
                } else {
                    FacebookBaseAd.deliverResponse(FacebookBaseAd.this, AdResponse.createSuccess(FacebookBaseAd.getAdSpec(FacebookBaseAd.this), FacebookBaseAd.getRequestBean(FacebookBaseAd.this), FacebookBaseAd.this));
                }
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // fromCallback is true because the failure comes from the SDK listener; the view
                // is also discarded so a retry rebuilds it.
                FacebookBaseAd.reportLoadError(FacebookBaseAd.this, adError.getErrorCode(), adError.getErrorMessage(), true);
                FacebookBaseAd.this.destroyAdView();
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                if (FacebookBaseAd.getRequestOnImpression(FacebookBaseAd.this) != null) {
                    FacebookBaseAd.getRequestOnImpressionAction(FacebookBaseAd.this).onAdImpression();
                }
            }
        }).build());
    }

    @Override
    public String getEVLAdSource() {
        return "FAN";
    }

    @Override
    public String getEVLAdMediationSource() {
        return null;
    }

    @Override
    public String getAdNetwork() {
        return null;
    }

    @Override
    public String getAdFormat() {
        return null;
    }

    @Override
    public String getAdUnitName() {
        return null;
    }

    @Override
    public void onResume() {
        if (this.adView != null) {
            this.adView.resume();
        }

    }

    @Override
    public void onPause() {
        if (this.adView != null) {
            this.adView.pause();
        }

    }

    public static void reportLoadError(FacebookBaseAd ad, int errorCode, String errorMessage, boolean fromCallback) {
        ad.deliverFailure(errorCode, errorMessage, fromCallback);
    }

    public static void reportDisplayError(FacebookBaseAd ad, int errorCode, String errorMessage, boolean fromCallback) {
        ad.deliverFailure(errorCode, errorMessage, fromCallback);
    }


    public static AdRequestListener getRequestOnClick(FacebookBaseAd ad) {
        return ad.showCallback;
    }

    public static AdRequestListener getRequestOnClickAction(FacebookBaseAd ad) {
        return ad.showCallback;
    }

    public static AdRequestListener getRequestOnImpression(FacebookBaseAd ad) {
        return ad.showCallback;
    }

    public static boolean isAudienceNetworkActivity(Activity activity) {
        if (!audienceNetworkPresent) {
            return false;
        } else {
            return activity instanceof AudienceNetworkActivity;
        }
    }

    public static AdRequestListener getRequestOnImpressionAction(FacebookBaseAd ad) {
        return ad.showCallback;
    }


    public static AdGroupConfig getAdSpec(FacebookBaseAd ad) {
        return ad.placementConfig;
    }

    public static AdSourceConfig getRequestBean(FacebookBaseAd ad) {
        return ad.placement;
    }

    public static void deliverResponse(FacebookBaseAd ad, AdResponse response) {
        ad.deliverResponse(response);
    }
    public static void initSdk(Context context) {
        // Repeated calls return at once after success; if initialize throws, the flag stays false,
        // so a later call retries.
        if (sdkInitialized) {
            return;
        }
        // Checks for the class by name, so an app without the Audience Network library skips
        // initialization instead of failing.
        audienceNetworkPresent = SystemUtils.isClassAvailable("com.facebook.ads.AudienceNetworkAds");
        if (!audienceNetworkPresent) {
            return;
        }
        try {
            AudienceNetworkAds.initialize(context.getApplicationContext());
            sdkInitialized = true;
        } catch (Exception ignore) {
        }

    }

    @Override
    public void show(Activity activity) {
        // The start time is recorded even when a check below fails.
        this.requestStartTime = SystemClock.elapsedRealtime();
        // The activity check comes first: a full-screen ad with a destroyed activity fails with
        // -19 even when the SDK is not ready. Otherwise an uninitialized SDK fails with -15.
        // fromCallback is false because both failures happen synchronously here.
        if (this.isFullScreen() && SystemUtils.isActivityDestroyed(activity)) {
            this.deliverFailure(-19, "requires an Activity context", false);
        } else if (!sdkInitialized) {
            this.deliverFailure(-15, "SDK init not complete", false);
        } else {
            this.load(activity);
        }
    }
}
