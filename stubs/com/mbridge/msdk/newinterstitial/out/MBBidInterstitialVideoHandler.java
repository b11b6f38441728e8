// Stand-in for the Mintegral SDK (an ad network service, not rebuilt): only the members this app calls.
package com.mbridge.msdk.newinterstitial.out;

import android.content.Context;

/** An interstitial loaded with the token of a won bid. */
public class MBBidInterstitialVideoHandler extends InterstitialHandler {
    public MBBidInterstitialVideoHandler(Context context, String placementId, String unitId) {
        super(unitId);
    }

    public void loadFromBid(String bidToken) {
        startLoad();
    }

    public boolean isBidReady() {
        return ready();
    }

    public void showFromBid() {
        startShow();
    }
}
