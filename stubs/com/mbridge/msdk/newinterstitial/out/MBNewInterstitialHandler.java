// Stand-in for the Mintegral SDK (an ad network service, not rebuilt): only the members this app calls.
package com.mbridge.msdk.newinterstitial.out;

import android.content.Context;

/** An interstitial loaded without bidding. */
public class MBNewInterstitialHandler extends InterstitialHandler {
    public MBNewInterstitialHandler(Context context, String placementId, String unitId) {
        super(unitId);
    }

    public void load() {
        startLoad();
    }

    public boolean isReady() {
        return ready();
    }

    public void show() {
        startShow();
    }
}
