// Stand-in for the AppLovin MAX SDK (an ad network service, not rebuilt): only the members this app calls.
package com.applovin.mediation.nativeAds;

/** The assets of a loaded native ad. */
public class MaxNativeAd {
    private boolean expired;

    public boolean isExpired() {
        return expired;
    }

    void expire() {
        expired = true;
    }
}
