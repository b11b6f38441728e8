// Stand-in for the Chartboost SDK (an ad network service, not rebuilt): only the members this app calls.
package com.chartboost.sdk.ads;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.chartboost.sdk.Mediation;
import com.chartboost.sdk.callbacks.BannerCallback;

/** A banner view; showing a cached ad puts a plain "Ad" label of the banner's size in it. */
public class Banner extends FrameLayout {
    private final BannerSize size;
    private final StandInAd ad;

    public Banner(Context context, String location, BannerSize size, BannerCallback callback, Mediation mediation) {
        super(context);
        this.size = size;
        this.ad = new StandInAd(location, callback);
    }

    public void cache() {
        ad.cache();
    }

    public void show() {
        ad.show(() -> {
            TextView label = new TextView(getContext());
            label.setText("Ad");
            label.setGravity(Gravity.CENTER);
            label.setOnClickListener(v -> ad.click());
            float density = getResources().getDisplayMetrics().density;
            removeAllViews();
            addView(label, new LayoutParams((int) (size.width * density), (int) (size.height * density)));
        }, null);
    }

    public void detach() {
        removeAllViews();
    }

    /** Banner sizes in dp. */
    public enum BannerSize {
        STANDARD(320, 50);

        final int width;
        final int height;

        BannerSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }
}
