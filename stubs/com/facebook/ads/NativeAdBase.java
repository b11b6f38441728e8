// Stand-in for Meta Audience Network (an ad network service, not rebuilt): only the members this app calls.
package com.facebook.ads;

/** Base of the native formats. */
public abstract class NativeAdBase extends StandInAd {
    NativeAdBase(String placementId) {
        super(placementId);
    }

    public enum MediaCacheFlag {
        NONE,
        ALL
    }
}
