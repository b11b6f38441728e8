// Stand-in for the Chartboost SDK (an ad network service, not rebuilt): only the members this app calls.
package com.chartboost.sdk.ads;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.chartboost.sdk.callbacks.AdCallback;
import com.chartboost.sdk.events.CacheError;
import com.chartboost.sdk.events.CacheEvent;
import com.chartboost.sdk.events.ClickEvent;
import com.chartboost.sdk.events.ImpressionEvent;
import com.chartboost.sdk.events.ShowError;
import com.chartboost.sdk.events.ShowEvent;

import java.util.UUID;

/**
 * Caching and showing shared by the stand-in's formats, on the main looper: an empty location
 * fails to cache, any other caches a plain ad. Showing a cached ad runs requested to show, shown,
 * impression, then the format's own closing steps; showing none fails with NO_CACHED_AD. A
 * banner puts its label up just before it is reported shown.
 */
final class StandInAd {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private final String location;
    private final AdCallback callback;
    private boolean cached;

    StandInAd(String location, AdCallback callback) {
        this.location = location;
        this.callback = callback;
    }

    static void post(Runnable task) {
        MAIN.post(task);
    }

    void cache() {
        post(() -> {
            if (TextUtils.isEmpty(location)) {
                callback.onAdLoaded(new CacheEvent(null), new CacheError(CacheError.Code.NO_AD_FOUND));
                return;
            }
            cached = true;
            callback.onAdLoaded(new CacheEvent(UUID.randomUUID().toString()), null);
        });
    }

    void show(Runnable beforeShown, Runnable afterImpression) {
        boolean wasCached = cached;
        cached = false;
        post(() -> {
            ShowEvent event = new ShowEvent();
            if (!wasCached) {
                callback.onAdShown(event, new ShowError(ShowError.Code.NO_CACHED_AD));
                return;
            }
            callback.onAdRequestedToShow(event);
            if (beforeShown != null) {
                beforeShown.run();
            }
            callback.onAdShown(event, null);
            callback.onImpressionRecorded(new ImpressionEvent());
            if (afterImpression != null) {
                afterImpression.run();
            }
        });
    }

    void click() {
        callback.onAdClicked(new ClickEvent(), null);
    }
}
