// Stand-in for the Google Mobile Ads SDK (an ad network service, not rebuilt): only the members this app calls.
package com.google.android.gms.ads;

import android.content.Context;

/** Banner size in dp. */
public final class AdSize {
    public static final AdSize BANNER = new AdSize(320, 50);

    private final int height;

    /** Only the height is kept: the stand-in's banner fills its parent's width. */
    public AdSize(int width, int height) {
        this.height = height;
    }

    public int getHeight() {
        return height;
    }

    /** Full given width; the stand-in uses the standard 50dp banner height. */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize(width, 50);
    }

    public static AdSize getInlineAdaptiveBannerAdSize(int width, int maxHeight) {
        return new AdSize(width, maxHeight);
    }
}
