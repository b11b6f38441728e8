// Stand-in for the AdColony SDK (an ad network service, not rebuilt): only the members this app calls.
package com.adcolony.sdk;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

/**
 * The SDK's entry points; callbacks run on the main looper. configure needs an app id; then a
 * request for an empty zone id is not filled, any other is filled with a plain ad.
 */
public final class AdColony {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static volatile Application application;
    static volatile AdColonyRewardListener rewardListener;

    private AdColony() {
    }

    static void post(Runnable task) {
        MAIN.post(task);
    }

    public static boolean configure(Application app, String appId) {
        if (app == null || TextUtils.isEmpty(appId)) {
            return false;
        }
        application = app;
        return true;
    }

    public static boolean requestAdView(String zoneId, AdColonyAdViewListener listener, AdColonyAdSize size) {
        post(() -> {
            if (application == null || TextUtils.isEmpty(zoneId)) {
                listener.onRequestNotFilled(new AdColonyZone());
            } else {
                listener.onRequestFilled(new AdColonyAdView(application, listener, size));
            }
        });
        return true;
    }

    public static boolean requestInterstitial(String zoneId, AdColonyInterstitialListener listener) {
        post(() -> {
            if (application == null || TextUtils.isEmpty(zoneId)) {
                listener.onRequestNotFilled(new AdColonyZone());
            } else {
                listener.onRequestFilled(new AdColonyInterstitial(listener));
            }
        });
        return true;
    }

    public static boolean setRewardListener(AdColonyRewardListener listener) {
        rewardListener = listener;
        return true;
    }

    public static boolean removeRewardListener() {
        rewardListener = null;
        return true;
    }
}
