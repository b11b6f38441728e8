// Stand-in for Unity Ads (an ad network service, not rebuilt): only the members this app calls.
package com.unity3d.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.HashSet;
import java.util.Set;

/**
 * The SDK's entry points; callbacks run on the main looper. An empty game or placement id fails,
 * any other succeeds. A loaded placement can be shown once: show runs start, then complete.
 */
public final class UnityAds {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final Set<String> LOADED = new HashSet<>();
    private static volatile boolean initialized;

    private UnityAds() {
    }

    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * The testMode flag and context are ignored in this stub; Unity Ads uses testMode to serve
     * test ads.
     */
    public static void initialize(Context context, String gameId, boolean testMode,
            IUnityAdsInitializationListener listener) {
        MAIN.post(() -> {
            if (TextUtils.isEmpty(gameId)) {
                if (listener != null) {
                    listener.onInitializationFailed(UnityAdsInitializationError.INVALID_ARGUMENT, "game id is empty");
                }
                return;
            }
            initialized = true;
            if (listener != null) {
                listener.onInitializationComplete();
            }
        });
    }

    public static void load(String placementId, IUnityAdsLoadListener listener) {
        MAIN.post(() -> {
            // A load fails only when the SDK is not initialized or the placement id is empty, so
            // NO_FILL is never sent, unlike Unity Ads, whose network load can find no ad.
            if (!initialized || TextUtils.isEmpty(placementId)) {
                if (listener != null) {
                    listener.onUnityAdsFailedToLoad(placementId, initialized
                                    ? UnityAdsLoadError.INVALID_ARGUMENT : UnityAdsLoadError.INITIALIZE_FAILED,
                            initialized ? "placement id is empty" : "SDK is not initialized");
                }
                return;
            }
            LOADED.add(placementId);
            if (listener != null) {
                listener.onUnityAdsAdLoaded(placementId);
            }
        });
    }

    public static void show(Activity activity, String placementId, UnityAdsShowOptions options,
            IUnityAdsShowListener listener) {
        // Nothing is displayed here, unlike Unity Ads, which shows the ad full screen in the
        // activity; start and COMPLETED are reported together at once.
        MAIN.post(() -> {
            if (listener == null) {
                return;
            }
            if (!LOADED.remove(placementId)) {
                listener.onUnityAdsShowFailure(placementId, UnityAdsShowError.NOT_READY, "placement is not loaded");
                return;
            }
            listener.onUnityAdsShowStart(placementId);
            listener.onUnityAdsShowComplete(placementId, UnityAdsShowCompletionState.COMPLETED);
        });
    }

    public enum UnityAdsInitializationError {
        INTERNAL_ERROR,
        INVALID_ARGUMENT
    }

    public enum UnityAdsLoadError {
        INITIALIZE_FAILED,
        INTERNAL_ERROR,
        INVALID_ARGUMENT,
        NO_FILL
    }

    public enum UnityAdsShowError {
        NOT_INITIALIZED,
        NOT_READY
    }

    public enum UnityAdsShowCompletionState {
        SKIPPED,
        COMPLETED
    }
}
