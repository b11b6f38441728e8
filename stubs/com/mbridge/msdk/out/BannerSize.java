// Stand-in for the Mintegral SDK (an ad network service, not rebuilt): only the members this app calls.
package com.mbridge.msdk.out;

/** A banner's size type and its size in px. */
public class BannerSize {
    private final int width;
    private final int height;

    public BannerSize(int type, int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
