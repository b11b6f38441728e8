/*
 * Immutable banner width and maximum height, with a shared 320 by 50 BANNER constant.
 */
package com.priraro.ssp.request;

public class BannerSize {
    public static final BannerSize BANNER = new BannerSize(320, 50);


    private final int width;
    private final int maxHeight;

    public BannerSize(int width, int maxHeight) {
        this.width = width;
        this.maxHeight = maxHeight;
    }

    public int getMaxHeight() {
        return maxHeight;
    }

    public int getWidth() {
        return width;
    }
}
