// Stand-in for the AppLovin MAX SDK (an ad network service, not rebuilt): only the members this app calls.
package com.applovin.mediation;

import com.applovin.mediation.nativeAds.MaxNativeAd;

/** A loaded ad. */
public interface MaxAd {
    /** Revenue of this ad's impression, in USD. */
    double getRevenue();

    /** The native assets, for native ads; null for other formats. */
    MaxNativeAd getNativeAd();

    /** The network that served the ad. */
    String getNetworkName();
}
