package com.priraro.ssp.platform.go.adsense;

import android.app.Activity;
import android.os.SystemClock;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import com.brarinex.base.AppThread;
import com.priraro.ssp.bean.AdGroupConfig;
import com.priraro.ssp.bean.AdSourceConfig;
import com.priraro.ssp.platform.UniformAd;
import com.priraro.ssp.request.AdResponse;
import com.priraro.ssp.request.MagnetRequest;
import com.priraro.ssp.track.AdTracker;
import com.priraro.ssp.ui.AdWebView;
import com.priraro.ssp.ui.vw.GoAdSenseInterstitialActivity;
import com.priraro.ssp.ui.vw.GoAdSenseOpenActivity;
import com.priraro.ssp.util.AdNativeHelper;
import com.priraro.ssp.util.AppAdUtils;
import com.priraro.ssp.util.SystemUtils;

/**
 * Base of the AdSense ("GO-AdSense") formats: an H5 page at the placement URL that shows AdSense
 * ads in an AdWebView. The web views wait in the ad container of the activity that holds the ad
 * slots, one per size (0x0 for full screen), and are reused: a page that has shown an ad is asked
 * for the next one instead of being reloaded.
 */
public abstract class AdSenseAd extends UniformAd {
    protected AdWebView webView;

    public AdSenseAd(AdGroupConfig placementConfig, AdSourceConfig placement, MagnetRequest request) {
        super(placementConfig, placement, request);
    }

    public static boolean isAdActivity(Activity activity) {
        return activity instanceof GoAdSenseInterstitialActivity || activity instanceof GoAdSenseOpenActivity;
    }

    /**
     * A loaded video ad waits paused until it is shown.
     */
    public void setPaused(boolean paused) {
        if (webView == null) {
            return;
        }
        if (paused) {
            webView.onPause();
        } else {
            webView.onResume();
        }
    }

    @Override
    public void show(Activity activity) {
        requestStartTime = SystemClock.elapsedRealtime();
        if (isFullScreen() && SystemUtils.isActivityDestroyed(activity)) {
            deliverFailure(-19, "requires an Activity context", false);
            return;
        }
        load(activity);
    }

    @Override
    public void load(@Nullable Activity activity) {
        // Web views are made and loaded on the main thread.
        mainHandler.post(this::preload);
        mainHandler.postDelayed(() -> deliverFailure(-16, "AdSense preload timeout", true), 15000);
        AdTracker.trackClientRequest(placementConfig, placement, this);
    }

    private void preload() {
        int width = 0;
        int height = 0;
        if (placementConfig.getFormat() == 4) {
            width = placement.getAdWidth() > 0 ? placement.getAdWidth() : 320;
            height = placement.getAdHeight() > 0 ? placement.getAdHeight() : 50;
        }
        Activity host = AppAdUtils.getInstance().getAdActivity();
        ViewGroup pool = SystemUtils.getAdContainer(host);
        webView = SystemUtils.findAdView(pool, width, height);
        // A page still in load state 1 is loading or waiting to be shown for another ad.
        if (webView == null || webView.getLoadState() == 1) {
            webView = new AdWebView(host != null ? host : AppThread.getMainContext());
            webView.setAdMaterialType(4);
            webView.setTag(SystemUtils.buildSizeKey(width, height));
            if (pool != null) {
                pool.addView(webView, width > 0
                        ? new FrameLayout.LayoutParams(SystemUtils.dpToPx(host, width), SystemUtils.dpToPx(host, height))
                        : new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            }
        }
        webView.setOnAdOperationCallback(new AdWebView.AdOperationCallback() {
            @Override
            public void onRedirect() {
                if (showCallback != null) {
                    showCallback.onAdClicked();
                }
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onRewardEarned() {
                if (showCallback != null) {
                    showCallback.onAdRewarded();
                }
            }
        });
        final AdWebView loading = webView;
        AdNativeHelper.preloadAdSenseH5(webView, this, new AdNativeHelper.NativeCallback() {
            @Override
            public void onLoaded() {
                deliverResponse(AdResponse.createSuccess(placementConfig, placement, AdSenseAd.this));
            }

            @Override
            public void onError(boolean isPreload, String errorMsg) {
                // The page is reloaded on its next use.
                loading.setLoadState(5);
                deliverFailure(-16, errorMsg, true);
            }
        });
    }

    /**
     * Moves the web view into the given container and counts the impression.
     */
    protected void showIn(ViewGroup container, ViewGroup.LayoutParams params) {
        showCallback = getShowCallback();
        if (webView == null) {
            onShowFailed2(-1, "AdSense ad render failed", true);
            return;
        }
        if (webView.getParent() instanceof ViewGroup) {
            ((ViewGroup) webView.getParent()).removeView(webView);
        }
        container.addView(webView, params);
        setPaused(false);
        webView.onVisibilityChanged(1);
        showCallback.onAdImpression();
        AdTracker.trackFilled(adConfig, placement, this);
    }

    /**
     * Gives the web view back to the ad container, ready for the next ad, or frees it when there
     * is no container.
     */
    protected void recycle() {
        if (webView == null) {
            return;
        }
        ViewGroup pool = SystemUtils.getAdContainer(AppAdUtils.getInstance().getAdActivity());
        if (webView.getParent() != pool) {
            if (webView.getParent() instanceof ViewGroup) {
                ((ViewGroup) webView.getParent()).removeView(webView);
            }
            if (pool != null) {
                webView.onVisibilityChanged(0);
                webView.setLoadState(4);
                pool.addView(webView);
            } else {
                webView.destroyAd();
            }
        }
        webView.setOnAdOperationCallback(null);
        webView = null;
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
    public String getEVLAdSource() {
        return "Adsense";
    }

    @Override
    public String getEVLAdMediationSource() {
        return null;
    }

    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
    }

    @Override
    public void onResume() {
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onDestroy() {
        recycle();
        loadListener = null;
        showCallback = null;
        mainHandler.removeCallbacksAndMessages(null);
    }
}
