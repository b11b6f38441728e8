/*
 * Shows an AdSense interstitial handed over through a static slot. setPendingAd stores the ad, and
 * onCreate takes it, clears the slot and shows it in the layout's container. If the slot holds the
 * wrong type, onCreate sends status broadcast 4 and closes instead. onDestroy releases the
 * request, destroys the ad and drops all main-handler messages.
 */
package com.priraro.ssp.ui.vw;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import com.priraro.ssp.R;
import com.priraro.ssp.platform.UniformAd;
import com.priraro.ssp.platform.go.adsense.AdSenseInterstitialAd;
import com.priraro.ssp.util.SystemUtils;

public class GoAdSenseInterstitialActivity extends BaseActivity {

    /**
     * Single static slot that is read once per onCreate; a later setPendingAd call replaces a
     * pending ad.
     */
    private static UniformAd sUniformAd;
    private AdSenseInterstitialAd adSenseAd;
    FrameLayout adContainer;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.magnet_activity_goas_interstitial);
        // A null slot fails this test too, so launching without setPendingAd reports status 4 and
        // closes.
        if (!(sUniformAd instanceof AdSenseInterstitialAd)) {
            SystemUtils.sendAdStatusBroadcast(4, "sUniformAd is not  GoAdSenseInterstitialAd");
            finish();
            return;
        }

        adSenseAd = (AdSenseInterstitialAd) sUniformAd;
        // Cleared after reading, so the static field does not keep the ad and it cannot be shown
        // twice.
        sUniformAd = null;
        adContainer = findViewById(R.id.fl_ad_container);
        adSenseAd.showInGroup(adContainer);


    }

    public static void setPendingAd(UniformAd uniformAd) {
        sUniformAd = uniformAd;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adSenseAd != null) {
            adSenseAd.releaseRequest();
            adSenseAd.onDestroy();
            adSenseAd = null;
        }

        //清理与该页面相关的 Handler 消息
        if (mainHandler != null) {
            // A null token removes every callback and message this handler has queued.
            mainHandler.removeCallbacksAndMessages(null);
        }
    }
}
