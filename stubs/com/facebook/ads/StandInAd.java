// Stand-in for Meta Audience Network (an ad network service, not rebuilt): only the members this app calls.
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

/**
 * Load behaviour shared by the stand-in's ads: on the main looper, an empty placement id fails
 * through onError, any other loads.
 */
abstract class StandInAd implements Ad {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private final String placementId;
    AdListener listener;
    boolean loaded;
    boolean destroyed;

    StandInAd(String placementId) {
        this.placementId = placementId;
    }

    static void post(Runnable task) {
        MAIN.post(task);
    }

    static AdError emptyPlacementError() {
        return new AdError(1001, "No fill: the placement id is empty");
    }

    static boolean isEmpty(String placementId) {
        return TextUtils.isEmpty(placementId);
    }

    void startLoad(AdListener adListener) {
        listener = adListener;
        post(() -> {
            if (destroyed || listener == null) {
                return;
            }
            if (isEmpty(placementId)) {
                listener.onError(this, emptyPlacementError());
            } else {
                loaded = true;
                onLoadSucceeded(listener);
            }
        });
    }

    void onLoadSucceeded(AdListener adListener) {
        adListener.onAdLoaded(this);
    }

    /** Whether show() may run: loaded, not destroyed, and with a listener to tell. */
    boolean canShow() {
        return loaded && !destroyed && listener != null;
    }

    public void destroy() {
        destroyed = true;
        listener = null;
    }
}
