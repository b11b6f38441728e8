/*
 * Shared behaviour of the ironSource formats, which never load an ad: load always reports failure
 * -15, and its message depends on whether initSdk found the SDK class. show first requires a live
 * activity for full-screen formats, failing with -19 otherwise, and only then goes through load.
 * The tracking getters return null, except the source name.
 */
package com.priraro.ssp.platform.is;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;

import androidx.annotation.Nullable;

import com.priraro.ssp.bean.AdGroupConfig;
import com.priraro.ssp.bean.AdSourceConfig;
import com.priraro.ssp.platform.UniformAd;
import com.priraro.ssp.request.MagnetRequest;
import com.priraro.ssp.util.SystemUtils;

/**
 * Base of the ironSource ("IS") formats. The ironSource SDK is not part of this build, so these
 * ads never load: every show reports -15, the same failure the other networks give before their
 * SDK is ready.
 */
public abstract class IronSourceAd extends UniformAd {
    /**
     * Only initSdk sets this; before that call it stays false, so the message reads "SDK
     * unavailable" even when the class exists.
     */
    private static volatile boolean sdkAvailable;

    public IronSourceAd(AdGroupConfig placementConfig, AdSourceConfig placement, MagnetRequest request) {
        super(placementConfig, placement, request);
    }

    public static void initSdk(Context context) {
        sdkAvailable = SystemUtils.isClassAvailable("com.ironsource.mediation.IronSource");
    }

    public static boolean isAdActivity(Activity activity) {
        // Matches on the package prefix of the activity class, so any activity under that package
        // counts.
        return activity != null && activity.getClass().getName().startsWith("com.ironsource.");
    }

    @Override
    public void show(Activity activity) {
        requestStartTime = SystemClock.elapsedRealtime();
        // Example: a full-screen format shown with a destroyed activity fails with -19 and never
        // reaches load; a format that is not full screen skips this check.
        if (isFullScreen() && SystemUtils.isActivityDestroyed(activity)) {
            deliverFailure(-19, "requires an Activity context", false);
            return;
        }
        load(activity);
    }

    @Override
    public void load(@Nullable Activity activity) {
        deliverFailure(-15, sdkAvailable ? "SDK init not complete" : "SDK unavailable", false);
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
        return "IronSource";
    }

    @Override
    public String getEVLAdMediationSource() {
        return null;
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onDestroy() {
        // Only the two callbacks are cleared; there is no SDK object to release.
        loadListener = null;
        showCallback = null;
    }
}
