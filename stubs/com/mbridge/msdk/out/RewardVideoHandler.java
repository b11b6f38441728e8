// Stand-in for the Mintegral SDK (an ad network service, not rebuilt): only the members this app calls.
package com.mbridge.msdk.out;

import android.text.TextUtils;

import com.mbridge.msdk.foundation.StandIn;

/**
 * Shared by the rewarded video handlers, on the main looper: an empty unit id fails, any other
 * loads. Showing runs shown, video complete, end card, then closed with the reward earned.
 */
abstract class RewardVideoHandler {
    private final String unitId;
    private final MBridgeIds ids = new MBridgeIds();
    private RewardVideoListener listener;
    private boolean ready;
    private String requestId;

    RewardVideoHandler(String unitId) {
        this.unitId = unitId;
    }

    /** The stand-in plays no sound either way. */
    public void playVideoMute(int muteState) {
    }

    public void setRewardVideoListener(RewardVideoListener listener) {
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
                listener.onVideoLoadFail(ids, "unit id is empty");
                return;
            }
            requestId = StandIn.newRequestId();
            ready = true;
            listener.onLoadSuccess(ids);
            listener.onVideoLoadSuccess(ids);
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
