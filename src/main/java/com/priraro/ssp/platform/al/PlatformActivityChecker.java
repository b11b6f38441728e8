package com.priraro.ssp.platform.al;

import android.app.Activity;
import android.content.Context;

import com.applovin.sdk.AppLovinSdk;
import com.priraro.ssp.util.PreloadManager;
import com.priraro.ssp.util.SystemUtils;

/**
 * AppLovin SDK state shared by the "AL" and "AL-MAX" ads: its start and its full-screen
 * activities.
 */
public class PlatformActivityChecker {
    private static volatile boolean sdkInitialized;

    /**
     * Without the SDK class the SDK stays uninitialized, so every AppLovin show fails with -15.
     */
    public static void initSdk(Context context) {
        if (!SystemUtils.isClassAvailable("com.applovin.sdk.AppLovinSdk")) {
            return;
        }
        AppLovinSdk sdk = AppLovinSdk.getInstance(context);
        sdk.setMediationProvider("max");
        sdk.initializeSdk(configuration -> {
            sdkInitialized = true;
            PreloadManager.flushPlatform("AL");
        });
    }

    public static boolean isSdkInitialized() {
        return sdkInitialized;
    }

    public static boolean isAdActivity(Activity activity) {
        return activity != null && activity.getClass().getName().startsWith("com.applovin.");
    }
}
