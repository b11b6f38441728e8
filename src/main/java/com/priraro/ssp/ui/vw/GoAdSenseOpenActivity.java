/*
 * Shows an AdSense open ad taken from OpenAdManager's stored response, using the same container
 * layout as the AdSense interstitial. Unlike the interstitial, the ad is not taken from a static
 * slot, and the shared response is left in place while the screen is shown. onDestroy clears
 * handler messages, cancels any timer and releases the request. It then asks MagnetCore to destroy
 * the ad and calls releaseAll on OpenAdManager.
 */
package com.priraro.ssp.ui.vw;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import com.priraro.ssp.MagnetCore;
import com.priraro.ssp.R;
import com.priraro.ssp.platform.go.adsense.AdSenseOpenAd;
import com.priraro.ssp.request.AdResponse;
import com.priraro.ssp.util.OpenAdManager;

public class GoAdSenseOpenActivity extends BaseActivity {

    private AdSenseOpenAd adSenseAd;
    private FrameLayout adContainer;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private CountDownTimer countDownTimer;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.magnet_activity_goas_interstitial);
        OpenAdManager openAdManager = OpenAdManager.getInstance();
        AdResponse response = openAdManager.getResponse();
        // A missing response or a different ad type closes the screen with adSenseAd still null,
        // which onDestroy checks before releaseRequest.
        if (response == null) {
            finish();
            return;
        }
        if (!(response.getUniformAd() instanceof AdSenseOpenAd)) {
            finish();
            return;
        }

        adSenseAd = (AdSenseOpenAd) response.getUniformAd();
        adContainer = findViewById(R.id.fl_ad_container);
        adSenseAd.showInGroup(adContainer);


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        if (adSenseAd != null) {
            adSenseAd.releaseRequest();
        }
        // Runs after releaseRequest, and before OpenAdManager drops its stored response.
        MagnetCore.getInstance().destroyUniformAd(adSenseAd);
        OpenAdManager.getInstance().releaseAll();
    }
}
