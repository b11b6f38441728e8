// Stand-in for the Mintegral SDK (an ad network service, not rebuilt): only the members this app calls.
package com.mbridge.msdk.out;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.mbridge.msdk.MBridgeSDK;
import com.mbridge.msdk.foundation.StandIn;

/**
 * A native ad that renders itself. A load with a unit id builds a plain "Ad" view (with the SDK's
 * application context); its impression is logged once the view is attached to a window.
 */
public class MBNativeAdvancedHandler {
    private final String unitId;
    private final MBridgeIds ids = new MBridgeIds();
    private NativeAdvancedAdListener listener;
    private FrameLayout adView;
    private String requestId;
    private int widthPx = ViewGroup.LayoutParams.MATCH_PARENT;
    private int heightPx = ViewGroup.LayoutParams.WRAP_CONTENT;
    private boolean impressed;

    public MBNativeAdvancedHandler(Activity activity, String placementId, String unitId) {
        this.unitId = unitId;
    }

    public void setNativeViewSize(int widthPx, int heightPx) {
        this.widthPx = widthPx;
        this.heightPx = heightPx;
    }

    /** The stand-in plays no sound either way. */
    public void setPlayMuteState(int muteState) {
    }

    /** The stand-in's ad has no close button. */
    public void setCloseButtonState(MBMultiStateEnum state) {
    }

    /** The stand-in's ad has no video to loop. */
    public void autoLoopPlay(int mode) {
    }

    public void setAdListener(NativeAdvancedAdListener listener) {
        this.listener = listener;
    }

    public String getRequestId() {
        return requestId;
    }

    public void load() {
        StandIn.post(() -> {
            if (listener == null) {
                return;
            }
            Context context = MBridgeSDK.getAppContext();
            if (TextUtils.isEmpty(unitId) || context == null) {
                listener.onLoadFailed(ids, context == null ? "SDK is not initialized" : "unit id is empty");
                return;
            }
            adView = new FrameLayout(context);
            adView.setLayoutParams(new ViewGroup.LayoutParams(widthPx, heightPx));
            TextView label = new TextView(context);
            label.setText("Ad");
            label.setGravity(Gravity.CENTER);
            label.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onClick(ids);
                }
            });
            adView.addView(label, new FrameLayout.LayoutParams(widthPx, heightPx));
            adView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    logImpression();
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                }
            });
            requestId = StandIn.newRequestId();
            impressed = false;
            listener.onLoadSuccessed(ids);
        });
    }

    public void loadByToken(String bidToken) {
        load();
    }

    public boolean isReady() {
        return adView != null;
    }

    public boolean isReady(String bidToken) {
        return isReady();
    }

    public ViewGroup getAdViewGroup() {
        return adView;
    }

    private void logImpression() {
        if (impressed) {
            return;
        }
        impressed = true;
        StandIn.post(() -> {
            if (listener != null) {
                listener.onLogImpression(ids);
            }
        });
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void release() {
        listener = null;
        adView = null;
    }
}
