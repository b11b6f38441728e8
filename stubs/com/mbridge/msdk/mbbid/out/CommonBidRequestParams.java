// Stand-in for the Mintegral SDK (an ad network service, not rebuilt): only the members this app calls.
package com.mbridge.msdk.mbbid.out;

/** What a bid is for: the unit, and the floor price the bid must reach. */
public class CommonBidRequestParams {
    final String unitId;
    String floorPrice;

    public CommonBidRequestParams(String placementId, String unitId, String floorPrice) {
        this.unitId = unitId;
        this.floorPrice = floorPrice;
    }
}
