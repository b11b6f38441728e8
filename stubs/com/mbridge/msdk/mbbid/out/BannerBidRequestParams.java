// Stand-in for the Mintegral SDK (an ad network service, not rebuilt): only the members this app calls.
package com.mbridge.msdk.mbbid.out;

/** A banner bid of a size in px. */
public class BannerBidRequestParams extends CommonBidRequestParams {
    public BannerBidRequestParams(String placementId, String unitId, int width, int height) {
        super(placementId, unitId, null);
    }

    public void setmFloorPrice(String floorPrice) {
        this.floorPrice = floorPrice;
    }
}
