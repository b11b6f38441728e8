/*
 * Shared part of the AppLovin MAX formats. It keeps the MAX ad given through setMaxAd, reports
 * "Applovin MAX" as the source and the filling network's name as the mediation source, and
 * forwards pause and resume to the ad view. show guards the load: full-screen formats need a live
 * activity, and the SDK must have finished initializing, or the show fails.
 */
package com.priraro.ssp.platform.max;

import android.app.Activity;
import android.os.SystemClock;

import com.applovin.mediation.MaxAd;
import com.priraro.ssp.bean.AdGroupConfig;
import com.priraro.ssp.bean.AdSourceConfig;
import com.priraro.ssp.platform.UniformAd;
import com.priraro.ssp.platform.al.PlatformActivityChecker;
import com.priraro.ssp.request.MagnetRequest;
import com.priraro.ssp.util.PreloadManager;
import com.priraro.ssp.util.SystemUtils;

/**
 * Base of the AppLovin MAX formats.
 */
public abstract class MaxAdController extends UniformAd {
    /**
     * The loaded MAX ad.
     */
    protected MaxAd uniformAd;

    public MaxAdController(AdGroupConfig placementConfig, AdSourceConfig placement, MagnetRequest request) {
        super(placementConfig, placement, request);
    }

    public void setMaxAd(MaxAd maxAd) {
        uniformAd = maxAd;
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
        return "Applovin MAX";
    }

    /**
     * The network MAX filled the ad from.
     */
    @Override
    public String getEVLAdMediationSource() {
        // Null until a MAX ad has been set.
        return uniformAd != null ? uniformAd.getNetworkName() : null;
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
    public void show(Activity activity) {
        requestStartTime = SystemClock.elapsedRealtime();
        // This check comes first, so a destroyed activity fails with -19 even while the SDK is
        // still starting.
        if (isFullScreen() && SystemUtils.isActivityDestroyed(activity)) {
            deliverFailure(-19, "requires an Activity context", false);
            return;
        }
        if (!PlatformActivityChecker.isSdkInitialized()) {
            // The space is queued under "AL", the platform that PlatformActivityChecker flushes
            // once initialization completes; the caller still gets the -15 failure right away.
            PreloadManager.addPending(placementConfig.getSpaceId(), "AL");
            deliverFailure(-15, "SDK init not complete", false);
            return;
        }
        load(activity);
    }
}
