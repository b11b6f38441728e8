/*
 * Interstitial variant that shows through a separate activity. onRenderAd hands itself to
 * BPInterstitialAdActivity through setPendingAd and starts that activity, which can attach its
 * container with setAdContainer and reach the preloaded page through getWebView. onDestroy clears
 * image, video and web preload state whether or not a container was ever set, then drops the
 * callbacks and pending handler messages.
 */
package com.priraro.ssp.platform.nativeads;

import android.app.Activity;
import android.content.Intent;

import com.priraro.ssp.R;
import com.priraro.ssp.bean.AdGroupConfig;
import com.priraro.ssp.bean.AdSourceConfig;
import com.priraro.ssp.request.MagnetRequest;
import com.priraro.ssp.track.AdTracker;
import com.priraro.ssp.ui.AdWebView;
import com.priraro.ssp.ui.AdcView;
import com.priraro.ssp.ui.vd.VideoLayout;
import com.priraro.ssp.ui.vw.BPInterstitialAdActivity;

import pl.droidsonroids.gif.GifImageView;

public class BpInterstitialAd extends BpBaseAd {

    public BpInterstitialAd(AdGroupConfig placementConfig, AdSourceConfig placement, MagnetRequest request) {
        super(placementConfig, placement, request);
    }

    public AdWebView getWebView() {
        return webView;
    }

    public void pauseAdRequest() {
        if (showCallback != null) {
            showCallback.onAdClicked();
        }
    }

    public void resumeAdRequest() {
        if (showCallback != null) {
            showCallback.onAdClosed();
        }
    }

    public void closeAdRequest() {
        if (showCallback != null) {
            showCallback.onAdImpression();
        }
    }

    @Override
    public void onRenderAd(Activity activity, String spaceId, int id) {
        super.onRenderAd(activity, spaceId, id);

        showCallback = getShowCallback();
        // The pending ad is set before startActivity, so it is already in place when the activity
        // starts.
        BPInterstitialAdActivity.setPendingAd(BpInterstitialAd.this);
        Intent intent = new Intent(activity, BPInterstitialAdActivity.class);
        activity.startActivity(intent);

        // The fill is tracked only when adConfig is non-null; the activity launch above happens
        // either way.
        if (adConfig != null) {
            AdTracker.trackFilled(adConfig, placement, this);
        }
    }

    @Override
    public String getEVLAdFormat() {
        return "Interstitial";
    }

    @Override
    public void onDestroy() {
        drawable = null;

        if (adView != null) {
            GifImageView imageView = adView.findViewById(R.id.native_main_image);
            if (imageView != null) {
                imageView.setImageDrawable(null);
            }

            VideoLayout videoLayout = adView.getVideoPlayer();
            if (videoLayout != null) {
                videoLayout.release();
            }

            // cancelPreload runs on both branches, so a preload is stopped even when no container
            // was attached.
            cancelPreload();

            adView.release();
        } else {
            cancelPreload();
        }

        adView = null;
        loadListener = null;
        showCallback = null;
        // This also drops the preload timeout Runnable, which cancelPreload leaves in place when
        // webView is already null.
        mainHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void bindWebViewAttachListener() {
        super.bindWebViewAttachListener();
    }

    public void setAdContainer(AdcView adView) {
        this.adView = adView;
    }
}
