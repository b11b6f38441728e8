/*
 * Counts a native or banner impression once by checking the ad's view before each draw. start
 * wraps an ad, and startTrackingFrames registers the tracker as a pre-draw listener on the ad's
 * current view. onPreDraw fires the impression on the first unpaused frame where at least half the
 * view is visible, then unregisters. Pause and resume only gate the check; the listener stays
 * attached while paused.
 */
package com.priraro.ssp.track;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import com.priraro.ssp.platform.UniformAd;

/**
 * Watches the rendered view of a native or banner ad and reports the impression once, on the
 * first frame in which at least half of the view is on screen. Every static method accepts null.
 */
public class AdExposureTracker implements ViewTreeObserver.OnPreDrawListener {
    private final UniformAd ad;
    private View view;
    private boolean paused;
    private boolean exposed;

    private AdExposureTracker(UniformAd ad) {
        this.ad = ad;
    }

    public static AdExposureTracker start(UniformAd ad) {
        return ad == null ? null : new AdExposureTracker(ad);
    }

    public static void startTrackingFrames(AdExposureTracker tracker) {
        // Returns early when the impression already fired, a view is already attached, or the ad
        // has no view yet, so repeated calls cannot add a second listener.
        if (tracker == null || tracker.exposed || tracker.view != null || tracker.ad.getAdView() == null) {
            return;
        }
        tracker.view = tracker.ad.getAdView();
        tracker.view.getViewTreeObserver().addOnPreDrawListener(tracker);
    }

    public static void stopTrackingFrames(AdExposureTracker tracker) {
        if (tracker == null || tracker.view == null) {
            return;
        }
        tracker.view.getViewTreeObserver().removeOnPreDrawListener(tracker);
        // Clearing view lets startTrackingFrames attach again later, unless the impression already
        // fired.
        tracker.view = null;
    }

    public static void pauseTracking(AdExposureTracker tracker) {
        if (tracker != null) {
            tracker.paused = true;
        }
    }

    public static void resumeTracking(AdExposureTracker tracker) {
        if (tracker != null) {
            tracker.paused = false;
        }
    }

    @Override
    public boolean onPreDraw() {
        if (!paused && !exposed && view != null && isHalfVisible(view)) {
            // exposed is set and the listener removed before the callback, so a callback that
            // causes another draw cannot count a second impression.
            exposed = true;
            stopTrackingFrames(this);
            ad.getShowCallback().onAdImpression();
        }
        // Returning true lets every frame draw, whether or not it counted.
        return true;
    }

    private static boolean isHalfVisible(View v) {
        Rect rect = new Rect();
        if (!v.isShown() || !v.getGlobalVisibleRect(rect)) {
            return false;
        }
        // Example: a 200 x 100 view has total 20000, and a visible rect of 200 x 50 gives 10000 x
        // 2 = 20000, which passes. The long math keeps large views from overflowing int, and a
        // zero-sized view never passes.
        long total = (long) v.getWidth() * v.getHeight();
        return total > 0 && (long) rect.width() * rect.height() * 2 >= total;
    }
}
