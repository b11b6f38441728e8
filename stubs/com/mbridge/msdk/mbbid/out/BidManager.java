// Stand-in for the Mintegral SDK (an ad network service, not rebuilt): only the members this app calls.
package com.mbridge.msdk.mbbid.out;

import android.text.TextUtils;

import com.mbridge.msdk.foundation.StandIn;

/**
 * Header bidding, on the main looper: an empty unit id fails; any other wins at the floor price
 * (0.01 when there is no floor) with a fresh bid token.
 */
public class BidManager {
    private final CommonBidRequestParams params;
    private BidListennning listener;

    public BidManager(String placementId, String unitId, String floorPrice) {
        this(new CommonBidRequestParams(placementId, unitId, floorPrice));
    }

    public BidManager(BannerBidRequestParams params) {
        this((CommonBidRequestParams) params);
    }

    public BidManager(SplashBidRequestParams params) {
        this((CommonBidRequestParams) params);
    }

    private BidManager(CommonBidRequestParams params) {
        this.params = params;
    }

    public void setBidListener(BidListennning listener) {
        this.listener = listener;
    }

    public void bid() {
        StandIn.post(() -> {
            if (listener == null) {
                return;
            }
            if (TextUtils.isEmpty(params.unitId)) {
                listener.onFailed("unit id is empty");
                return;
            }
            String price = TextUtils.isEmpty(params.floorPrice) ? "0.01" : params.floorPrice;
            listener.onSuccessed(new BidResponsed(price, StandIn.newRequestId()));
        });
    }
}
