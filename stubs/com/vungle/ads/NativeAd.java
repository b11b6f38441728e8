// Stand-in for the Liftoff Vungle SDK (an ad network service, not rebuilt): only the members this app calls.
package com.vungle.ads;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.vungle.ads.internal.ui.view.MediaView;

import java.util.Collection;

/**
 * A plain native ad with fixed assets. Once registered, its media is a plain "Ad" label, the
 * clickable views report clicks, and start and impression are reported when the view is attached.
 */
public class NativeAd extends BaseAd {
    private FrameLayout rootView;
    private Collection<View> clickableViews;
    private boolean shown;
    private final View.OnAttachStateChangeListener attachListener = new View.OnAttachStateChangeListener() {
        @Override
        public void onViewAttachedToWindow(View v) {
            show();
        }

        @Override
        public void onViewDetachedFromWindow(View v) {
        }
    };

    public NativeAd(Context context, String placementId) {
        super(context, placementId);
    }

    /**
     * These three values are fixed in this stub, unlike Vungle, where the title, call-to-action
     * text and hasCallToAction come from the loaded ad.
     */
    public String getAdTitle() {
        return "Ad";
    }

    public String getAdCallToActionText() {
        return "Open";
    }

    public boolean hasCallToAction() {
        return true;
    }

    public void registerViewForInteraction(FrameLayout rootView, MediaView mediaView, ImageView iconView,
            Collection<View> clickableViews) {
        unregisterView();
        this.rootView = rootView;
        this.clickableViews = clickableViews;
        // The media view gets a plain label and iconView is ignored, unlike Vungle, which loads
        // the ad's media and icon into them.
        if (mediaView != null) {
            TextView label = new TextView(mediaView.getContext());
            label.setText("Ad");
            label.setGravity(Gravity.CENTER);
            mediaView.removeAllViews();
            mediaView.addView(label, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }
        for (View clickable : clickableViews) {
            if (clickable != null) {
                clickable.setOnClickListener(v -> reportClick());
            }
        }
        rootView.addOnAttachStateChangeListener(attachListener);
        if (rootView.isAttachedToWindow()) {
            show();
        }
    }

    public void unregisterView() {
        if (rootView != null) {
            rootView.removeOnAttachStateChangeListener(attachListener);
            for (View clickable : clickableViews) {
                if (clickable != null) {
                    clickable.setOnClickListener(null);
                }
            }
        }
        rootView = null;
        clickableViews = null;
    }

    private void show() {
        if (!shown) {
            shown = true;
            reportShown();
        }
    }
}
