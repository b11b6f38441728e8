// Stand-in for the Mintegral SDK (an ad network service, not rebuilt): only the members this app calls.
package com.mbridge.msdk.out;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mbridge.msdk.foundation.StandIn;

/**
 * A splash ad, on the main looper: an empty unit id fails, any other loads. show() puts a plain
 * "Ad" label in the given container and reports shown, then dismissed.
 */
public class MBSplashHandler {
    private final String unitId;
    private final MBridgeIds ids = new MBridgeIds();
    private MBSplashLoadListener loadListener;
    private MBSplashShowListener showListener;
    private boolean ready;
    private String requestId;

    /**
     * canSkip and countdownSeconds are ignored here, unlike the Mintegral SDK, where they set the
     * skip button and the countdown length; this stub shows no countdown, sends no onAdTick and
     * reports dismissal straight after showing.
     */
    public MBSplashHandler(String placementId, String unitId, boolean canSkip, int countdownSeconds) {
        this.unitId = unitId;
    }

    public void setSplashLoadListener(MBSplashLoadListener listener) {
        loadListener = listener;
    }

    public void setSplashShowListener(MBSplashShowListener listener) {
        showListener = listener;
    }

    public String getRequestId() {
        return requestId;
    }

    public void preLoad() {
        StandIn.post(() -> {
            if (loadListener == null) {
                return;
            }
            if (TextUtils.isEmpty(unitId)) {
                loadListener.onLoadFailed(ids, "unit id is empty", 1);
                return;
            }
            requestId = StandIn.newRequestId();
            ready = true;
            loadListener.onLoadSuccessed(ids, 1);
        });
    }

    public void preLoadByToken(String bidToken) {
        preLoad();
    }

    public boolean isReady() {
        return ready;
    }

    public boolean isReady(String bidToken) {
        return ready;
    }

    public void show(ViewGroup container) {
        boolean wasReady = ready;
        ready = false;
        StandIn.post(() -> {
            if (showListener == null) {
                return;
            }
            if (!wasReady) {
                showListener.onShowFailed(ids, "ad is not ready");
                return;
            }
            TextView label = new TextView(container.getContext());
            label.setText("Ad");
            label.setGravity(Gravity.CENTER);
            container.addView(label, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            showListener.onShowSuccessed(ids);
            showListener.onDismiss(ids, 1);
        });
    }

    public void show(ViewGroup container, String bidToken) {
        show(container);
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onDestroy() {
        loadListener = null;
        showListener = null;
        ready = false;
    }
}
