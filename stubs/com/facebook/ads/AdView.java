// Stand-in for Meta Audience Network (an ad network service, not rebuilt): only the members this app calls.
package com.facebook.ads;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A banner. A load with a placement id shows a plain "Ad" label; the impression is logged once
 * the loaded banner is attached to a window.
 */
public class AdView extends FrameLayout implements Ad {
    private final String placementId;
    private final AdSize adSize;
    private AdListener listener;
    private boolean loaded;
    private boolean impressed;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.placementId = placementId;
        this.adSize = adSize;
    }

    public AdViewLoadConfig buildLoadAdConfig() {
        return new AdViewLoadConfig();
    }

    public void loadAd(AdViewLoadConfig config) {
        listener = config.listener;
        StandInAd.post(() -> {
            if (listener == null) {
                return;
            }
            if (StandInAd.isEmpty(placementId)) {
                listener.onError(this, StandInAd.emptyPlacementError());
                return;
            }
            // Unlike the real AdView, which requests its ad from Audience Network, this stub makes
            // no request and fills the banner with a local "Ad" label sized from the AdSize.
            TextView label = new TextView(getContext());
            label.setText("Ad");
            label.setGravity(Gravity.CENTER);
            label.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onAdClicked(this);
                }
            });
            float density = getResources().getDisplayMetrics().density;
            int width = adSize.width > 0 ? (int) (adSize.width * density) : LayoutParams.MATCH_PARENT;
            removeAllViews();
            addView(label, new LayoutParams(width, (int) (adSize.height * density)));
            loaded = true;
            impressed = false;
            listener.onAdLoaded(this);
            logImpression();
        });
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
        StandInAd.post(() -> {
            if (listener != null) {
                listener.onLoggingImpression(this);
            }
        });
    }

    public void destroy() {
        listener = null;
        loaded = false;
        removeAllViews();
    }

    /** The load settings; it is its own builder. */
    public static final class AdViewLoadConfig {
        AdListener listener;

        public AdViewLoadConfig withAdListener(AdListener adListener) {
            listener = adListener;
            return this;
        }

        public AdViewLoadConfig build() {
            return this;
        }
    }
}
