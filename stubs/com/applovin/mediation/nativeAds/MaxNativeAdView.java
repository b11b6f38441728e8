// Stand-in for the AppLovin MAX SDK (an ad network service, not rebuilt): only the members this app calls.
package com.applovin.mediation.nativeAds;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

/** A native ad view inflated from the binder's layout. Its impression runs once it is attached. */
public class MaxNativeAdView extends FrameLayout {
    final MaxNativeAdViewBinder binder;
    private Runnable onImpression;

    public MaxNativeAdView(MaxNativeAdViewBinder binder, Context context) {
        super(context);
        this.binder = binder;
        if (binder.layoutResourceId != 0) {
            LayoutInflater.from(context).inflate(binder.layoutResourceId, this, true);
        }
    }

    void setOnImpression(Runnable task) {
        onImpression = task;
        if (isAttachedToWindow()) {
            runImpression();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        runImpression();
    }

    private void runImpression() {
        Runnable task = onImpression;
        onImpression = null;
        if (task != null) {
            post(task);
        }
    }
}
