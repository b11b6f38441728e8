/*
 * Shared base for the Vungle banner, interstitial, native and rewarded ads: it starts the Vungle
 * SDK for all instances and gates each show() on that start. initVungle checks that the SDK class
 * is present, reads the app id from manifest meta-data and moves a static state from idle to
 * initing, then to inited or error from the SDK's callback. show() either fails fast or calls the
 * subclass's load(). A request that arrives before init is recorded with PreloadManager under the
 * same platform key that the init success callback later passes to flushPlatform.
 */
package com.priraro.ssp.platform.vungle;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.priraro.ssp.bean.AdGroupConfig;
import com.priraro.ssp.bean.AdSourceConfig;
import com.priraro.ssp.platform.UniformAd;
import com.priraro.ssp.request.MagnetRequest;
import com.priraro.ssp.util.PreloadManager;
import com.priraro.ssp.util.SystemUtils;
import com.vungle.ads.InitializationListener;
import com.vungle.ads.VungleAds;
import com.vungle.ads.VungleError;

import java.util.UUID;

public abstract class VungleAdBase extends UniformAd {

    private static final int STATE_IDLE = 0;
    private static final int STATE_INITING = 1;
    private static final int STATE_INITED = 2;
    private static final int STATE_ERROR = 3;
    /**
     * Set on every initVungle call; false when the Vungle SDK classes are not on the classpath.
     */
    private static volatile boolean sdkEnabled = false;
    /**
     * Shared by all instances, and only STATE_INITED lets show() proceed. STATE_ERROR does not
     * block a retry: of the stored states, only STATE_INITING stops a new attempt in initVungle.
     */
    private static int initState = STATE_IDLE;
    /**
     * Random per object, so two ads on the same placement still report different ad unit names.
     */
    private final String instanceId = UUID.randomUUID().toString();

    public VungleAdBase(AdGroupConfig adConfig, AdSourceConfig placement, MagnetRequest request) {
        super(adConfig, placement, request);
    }

    public static boolean requiresActivity(Activity activity) {
        return false;
    }

    public static void initVungle(Context context) {
        sdkEnabled = SystemUtils.isClassAvailable("com.vungle.ads.VungleAds");
        if (!sdkEnabled) {
            return;
        }
        if (VungleAds.isInitialized()) {
            VungleAdBase.setInitState(STATE_INITED);
            return;
        }
        // Keeps a second SDK init from starting while the first is still in flight.
        if (VungleAdBase.initState == STATE_INITING) {
            return;
        }
        String appId = SystemUtils.getMetaDataValue(context, "com.priraro.ssp.VUNGLE_APP_ID");
        // With no app id, init is skipped and the state is left unchanged, so show() keeps failing
        // with -15.
        if (TextUtils.isEmpty(appId)) {
            return;
        }
        VungleAdBase.setInitState(STATE_INITING);
        long startTimeMs = System.currentTimeMillis();
        VungleAds.init(context, appId, new InitializationListener() {
            @Override
            public void onSuccess() {
                long elapsedMs = System.currentTimeMillis() - startTimeMs;
                boolean isMainThread = Looper.getMainLooper() == Looper.myLooper();
                VungleAdBase.setInitState(STATE_INITED);
                PreloadManager.flushPlatform("VG");
            }

            @Override
            public void onError(@NonNull VungleError error) {
                VungleAdBase.setInitState(STATE_ERROR);
                error.toString();
            }
        });
    }

    public static int setInitState(int state) {
        VungleAdBase.initState = state;
        return state;
    }

    public static boolean isInitialized() {
        return initState == STATE_INITED;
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
        return "Vungle";
    }

    @Override
    public String getEVLAdMediationSource() {
        return null;
    }

    @Override
    public String getAdUnitName() {
        return instanceId;
    }

    @Override
    public void show(Activity activity) {
        requestStartTime = SystemClock.elapsedRealtime();
        if (isFullScreen() && SystemUtils.isActivityDestroyed(activity)) {
            deliverFailure(-19, "requires an Activity context", false);
            return;
        }
        // Any state but inited, including error, queues the space id and fails. The pending entry
        // uses the same platform string that onSuccess flushes.
        if (!isInitialized()) {
            PreloadManager.addPending(placementConfig.getSpaceId(), "VG");
            deliverFailure(-15, "SDK init not complete", false);
            return;
        }
        load(activity);
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onPause() {
        if (null != adView)
            adView.pause();
    }

    @Override
    public void onResume() {
        if (null != adView)
            adView.resume();
    }

}
