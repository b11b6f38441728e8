// Stand-in for the Mintegral SDK (an ad network service, not rebuilt): only the members this app calls.
package com.mbridge.msdk.out;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.mbridge.msdk.foundation.StandIn;

/**
 * A banner. A load with a unit id shows a plain "Ad" label; the impression is logged once the
 * loaded banner is attached to a window.
 */
public class MBBannerView extends FrameLayout {
    private final MBridgeIds ids = new MBridgeIds();
    private String unitId;
    private BannerAdListener listener;
    private String requestId;
    private boolean loaded;
    private boolean impressed;

    public MBBannerView(Context context) {
        super(context);
    }

    public void init(BannerSize size, String placementId, String unitId) {
        this.unitId = unitId;
    }

    /** The stand-in's banner never refreshes. */
    public void setRefreshTime(int seconds) {
    }

    /** The stand-in's banner has no close button. */
    public void setAllowShowCloseBtn(boolean allow) {
    }

    public void setBannerAdListener(BannerAdListener listener) {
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
            if (TextUtils.isEmpty(unitId)) {
                listener.onLoadFailed(ids, "unit id is empty");
                return;
            }
            TextView label = new TextView(getContext());
            label.setText("Ad");
            label.setGravity(Gravity.CENTER);
            label.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onClick(ids);
                }
            });
            removeAllViews();
            addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            requestId = StandIn.newRequestId();
            loaded = true;
            impressed = false;
            listener.onLoadSuccessed(ids);
            logImpression();
        });
    }

    public void loadFromBid(String bidToken) {
        load();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        logImpression();
    }

    private void logImpression() {
        if (!loaded || impressed || !isAttachedToWindow()) {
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
        loaded = false;
        removeAllViews();
    }
}
