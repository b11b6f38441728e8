// Stand-in for the Mintegral SDK (an ad network service, not rebuilt): only the members this app calls.
package com.mbridge.msdk.newinterstitial.out;

import android.text.TextUtils;

import com.mbridge.msdk.foundation.StandIn;
import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.RewardInfo;

/**
 * Shared by the interstitial handlers, on the main looper: an empty unit id fails, any other
 * loads (campaign, then resources). Showing runs shown, video complete, end card, closed.
 */
abstract class InterstitialHandler {
    private final String unitId;
    private final MBridgeIds ids = new MBridgeIds();
    private NewInterstitialListener listener;
    private boolean ready;
    private String requestId;

    InterstitialHandler(String unitId) {
        this.unitId = unitId;
    }

    /** The stand-in plays no sound either way. */
    public void playVideoMute(int muteState) {
    }

    public void setInterstitialVideoListener(NewInterstitialListener listener) {
        this.listener = listener;
    }

    public String getRequestId() {
        return requestId;
    }

    void startLoad() {
        StandIn.post(() -> {
            if (listener == null) {
                return;
            }
            if (TextUtils.isEmpty(unitId)) {
                listener.onResourceLoadFail(ids, "unit id is empty");
                return;
            }
            requestId = StandIn.newRequestId();
            ready = true;
            listener.onLoadCampaignSuccess(ids);
            listener.onResourceLoadSuccess(ids);
        });
    }

    boolean ready() {
        return ready;
    }

    void startShow() {
        boolean wasReady = ready;
        ready = false;
        StandIn.post(() -> {
            if (listener == null) {
                return;
            }
            if (!wasReady) {
                listener.onShowFail(ids, "ad is not ready");
                return;
            }
            listener.onAdShow(ids);
            listener.onVideoComplete(ids);
            listener.onEndcardShow(ids);
            listener.onAdClose(ids, new RewardInfo(true));
        });
    }
}
