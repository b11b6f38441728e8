// Stand-in for Unity Ads (an ad network service, not rebuilt): only the members this app calls.
package com.unity3d.services.banners;

/** Banner size in dp. */
public class UnityBannerSize {
    public static final Companion Companion = new Companion();

    private final int width;
    private final int height;

    public UnityBannerSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public static final class Companion {
        private Companion() {
        }

        /** The standard 320x50 banner. */
        public UnityBannerSize getStandard() {
            return new UnityBannerSize(320, 50);
        }
    }
}
