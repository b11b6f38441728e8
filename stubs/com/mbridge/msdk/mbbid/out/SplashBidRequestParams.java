// Stand-in for the Mintegral SDK (an ad network service, not rebuilt): only the members this app calls.
package com.mbridge.msdk.mbbid.out;

/** A splash bid. */
public class SplashBidRequestParams extends CommonBidRequestParams {
    public SplashBidRequestParams(String placementId, String unitId, String floorPrice,
            boolean supportNativeTemplate, int orientation, int allowSkip, int excitingAd) {
        super(placementId, unitId, floorPrice);
    }
}
