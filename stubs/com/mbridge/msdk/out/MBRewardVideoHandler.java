// Stand-in for the Mintegral SDK (an ad network service, not rebuilt): only the members this app calls.
package com.mbridge.msdk.out;

import android.content.Context;

/** A rewarded video loaded without bidding. */
public class MBRewardVideoHandler extends RewardVideoHandler {
    public MBRewardVideoHandler(Context context, String placementId, String unitId) {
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
