/*
 * Shows a Mintegral splash ad, taken from OpenAdManager's stored response, in a full-screen
 * FrameLayout built in code. Pause and resume are forwarded to the ad, and the back key is
 * ignored. Each resume after the ad reports a reward closes the screen. onDestroy asks MagnetCore
 * to destroy the ad before the base teardown.
 */
package com.priraro.ssp.ui.vw;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import com.priraro.ssp.MagnetCore;
import com.priraro.ssp.platform.mintegral.MintegralSplashAd;
import com.priraro.ssp.request.AdResponse;
import com.priraro.ssp.util.OpenAdManager;

public class MGOpenAdActivity extends BaseActivity {

    private MintegralSplashAd mgAd;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FrameLayout adLayout = new FrameLayout(this);
        adLayout.setLayoutParams(new ViewGroup.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        setContentView(adLayout);
        OpenAdManager openAdManager = OpenAdManager.getInstance();
        AdResponse response = openAdManager.getResponse();
        if (response == null) {
            finish();
            return;
        }
        // A missing response or a different ad type closes the screen with mgAd still null, which
        // the pause and resume handlers check for.
        if (!(response.getUniformAd() instanceof MintegralSplashAd)) {
            finish();
            return;
        }

        mgAd = (MintegralSplashAd) response.getUniformAd();
        mgAd.showInto(adLayout);
    }


    /**
     * Empty override, so the back key never closes this screen.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onDestroy() {
        // Destruction is requested before super.onDestroy. mgAd may still be null here if onCreate
        // closed early.
        MagnetCore.getInstance().destroyUniformAd(mgAd);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mgAd != null) mgAd.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mgAd != null) {
            mgAd.onResume();
            // Checked after resume is forwarded. Once the reward is earned, coming back to this
            // screen closes it.
            if (mgAd.isRewardEarned()) {
                finish();
            }
        }
    }

}
