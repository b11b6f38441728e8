/*
 * Shared base for the AdColony banner, interstitial and rewarded ads. The static configureSdk call
 * sets up the AdColony SDK from the app manifest. Each instance's show then checks the Activity
 * and that setup before handing off to the subclass's load. configureSdk must run first, because
 * sdkInitialized is only set at its end; until then every show fails with code -15. Pause and
 * resume are forwarded to the rendered container view when one exists.
 */
package com.priraro.ssp.platform.adcolony;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.adcolony.sdk.AdColony;
import com.priraro.ssp.bean.AdGroupConfig;
import com.priraro.ssp.bean.AdSourceConfig;
import com.priraro.ssp.platform.UniformAd;
import com.priraro.ssp.request.MagnetRequest;
import com.priraro.ssp.util.SystemUtils;

import java.util.UUID;

public abstract class AdColonyAd extends UniformAd {
    /**
     * Written by configureSdk and read by show, possibly on other threads, which is why both flags
     * are volatile.
     */
    private static volatile boolean adColonyAvailable;
    protected static volatile boolean sdkInitialized;
    /**
     * A fresh random UUID for each instance, reported as the ad unit name, so every ad object gets
     * its own name.
     */
    private final String requestId = UUID.randomUUID().toString();

    public AdColonyAd(AdGroupConfig config, AdSourceConfig placement, MagnetRequest request) {
        super(config, placement, request);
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
    public String getEVLAdSource() {
        return "Adcolony";
    }

    @Override
    public String getEVLAdMediationSource() {
        return null;
    }

    @Override
    public String getAdUnitName() {
        return requestId;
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

    public static void configureSdk(Context context) {
        // Checked by class name so the host app can ship without the AdColony library; in that
        // case setup stops here and sdkInitialized stays false.
        adColonyAvailable = SystemUtils.isClassAvailable("com.adcolony.sdk.AdColony");

        if (!adColonyAvailable) {
            return;
        }

        String appId = SystemUtils.getMetaDataValue(context, "com.priraro.ssp.ADCOLONY_APP_ID");
        // A missing or empty app ID in the manifest metadata also leaves the SDK unconfigured, so
        // later shows report -15.
        if (TextUtils.isEmpty(appId)) {
            return;
        }

        System.currentTimeMillis();

        // configure needs an Application, so any other Context is swapped for its application
        // context.
        if (context instanceof Application) {
            AdColony.configure((Application) context, appId);
        } else {
            AdColony.configure((Application) context.getApplicationContext(), appId);
        }

        System.currentTimeMillis();

        sdkInitialized = true;
    }

    @Override
    public void show(Activity activity) {
        requestStartTime = SystemClock.elapsedRealtime();
        // This check runs before the init check, so a full-screen ad with a destroyed Activity
        // reports -19 even when the SDK is also not ready.
        if (isFullScreen() && (SystemUtils.isActivityDestroyed(activity))) {
            deliverFailure(-19, "requires an Activity context", false);
            return;
        }

        if (!sdkInitialized) {
            deliverFailure(-15, "SDK init not complete", false);
            return;
        }

        load(activity);
    }

    public static boolean isActivityRequired(Activity activity) {
        return false;
    }

}
