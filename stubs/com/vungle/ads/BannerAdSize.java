// Stand-in for the Liftoff Vungle SDK (an ad network service, not rebuilt): only the members this app calls.
package com.vungle.ads;

/** Banner sizes in dp. */
public enum BannerAdSize {
    BANNER(320, 50);

    final int width;
    final int height;

    BannerAdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
