/*
 * Shared base for the Chartboost banner, interstitial and rewarded adapters. initSdk starts the
 * Chartboost SDK from manifest meta-data and records success in the static sdkInitialized flag.
 * show reads that flag and either calls the subclass load or queues the space under the "CB" tag
 * and reports a failure. When start succeeds, flushPlatform("CB") is called with the same tag, so
 * spaces queued while the SDK was starting can be retried. Subclasses overwrite the shared adId
 * with the Chartboost ad ID once an ad is cached.
 */
package com.priraro.ssp.platform.chartboost;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.callbacks.StartCallback;
import com.chartboost.sdk.events.StartError;
import com.chartboost.sdk.privacy.model.CCPA;
import com.chartboost.sdk.privacy.model.GDPR;
import com.priraro.ssp.bean.AdGroupConfig;
import com.priraro.ssp.bean.AdSourceConfig;
import com.priraro.ssp.platform.UniformAd;
import com.priraro.ssp.request.MagnetRequest;
import com.priraro.ssp.util.PreloadManager;
import com.priraro.ssp.util.SystemUtils;

import java.util.Objects;
import java.util.UUID;

public abstract class ChartboostAd extends UniformAd {

    /**
     * Static and volatile because the start callback writes these on an SDK thread, while show on
     * any ad instance reads them.
     */
    private static volatile boolean sdkAvailable;
    private static volatile boolean sdkInitialized;

    /**
     * Starts as a random UUID so getAdUnitName returns a non-null value before any load;
     * subclasses replace it with event.getAdID() on a successful cache.
     */
    protected String adId = UUID.randomUUID().toString();

    public ChartboostAd(AdGroupConfig adData, AdSourceConfig adConfig, MagnetRequest request) {
        super(adData, adConfig, request);
    }

    @Override
    public String getEVLAdSource() {
        return "Chartboost";
    }

    @Override
    public String getAdUnitName() {
        return adId;
    }

    @Override
    public String getAdFormat() {
        return null;
    }

    public static void initSdk(Context context) {
        // The class check runs first, so without the Chartboost SDK on the classpath no Chartboost
        // type is touched and sdkInitialized stays false, making every show report -15.
        sdkAvailable = SystemUtils.isClassAvailable("com.chartboost.sdk.Chartboost");
        if (!sdkAvailable) return;

        String chartboostAppId = SystemUtils.getMetaDataValue(context, "com.priraro.ssp.CHARTBOOST_APP_ID");
        String chartboostAppSignature = SystemUtils.getMetaDataValue(context, "com.priraro.ssp.CHARTBOOST_APP_SIGNATURE");
        // Both meta-data values are required; if either is missing or empty, start is never called
        // and sdkInitialized stays false.
        if (TextUtils.isEmpty(chartboostAppId) || TextUtils.isEmpty(chartboostAppSignature)) {
            return;
        }

        long startInitTime = System.currentTimeMillis();

        // GDPR and CCPA consent are added before startWithAppId, so both are registered by the
        // time the SDK starts.
        GDPR userGDPR = new GDPR(GDPR.GDPR_CONSENT.BEHAVIORAL);
        Chartboost.addDataUseConsent(context, userGDPR);

        CCPA userCCPA = new CCPA(CCPA.CCPA_CONSENT.OPT_IN_SALE);
        Chartboost.addDataUseConsent(context, userCCPA);

        Chartboost.startWithAppId(context, chartboostAppId, chartboostAppSignature, new StartCallback() {

            @Override
            public void onStartCompleted(StartError error) {
                if (error == null) {
                    System.currentTimeMillis();
                    Looper.getMainLooper();
                    Looper.myLooper();

                    //启动成功
                    ChartboostAd.setSdkInitialized(true);
                    // The flag is set before the flush, so queued requests that come back through
                    // show see sdkInitialized as true and go straight to load.
                    PreloadManager.flushPlatform("CB");
                } else {
                    Objects.toString(error.getCode());
                    Objects.toString(error.getException());
                }
            }
        });
    }

    @Override
    public void show(Activity activity) {
        // Taken before any check, so a failure reported below is measured from the same start time
        // as a load.
        requestStartTime = SystemClock.elapsedRealtime();

        // A destroyed Activity only blocks formats for which isFullScreen is true; such a request
        // fails with -19 and is neither loaded nor queued.
        if (isFullScreen() && SystemUtils.isActivityDestroyed(activity)) {
            deliverFailure(-19, "requires an Activity context", false);
            return;
        }

        if (sdkInitialized) {
            load(activity);
        } else {
            //缓存放队列
            PreloadManager.addPending(placementConfig.getSpaceId(), "CB");
            // The space ID is queued under "CB" before the failure is reported, so flushPlatform
            // can pick the request up again once start succeeds.
            deliverFailure(-15, "SDK init not complete", false);
        }
    }

    /**
     * Returns the value it stored, so a caller can set and test the flag in one expression.
     */
    public static boolean setSdkInitialized(boolean sdkInitialized1) {
        sdkInitialized = sdkInitialized1;
        return sdkInitialized1;
    }

    public static boolean isInvalidActivity(Activity activity) {
        return false;
    }

    /////////////////以下接口不做实现/////////////////////

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public String getAdNetwork() {
        return null;
    }

    @Override
    public String getEVLAdMediationSource() {
        return null;
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }


}
