// Stand-in for the Liftoff Vungle SDK (an ad network service, not rebuilt): only the members this app calls.
package com.vungle.ads;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/** A loaded banner: a plain "Ad" label. Its start and impression are reported once attached. */
public class BannerView extends FrameLayout {
    private final BannerAd ad;
    private boolean shown;

    BannerView(Context context, BannerAd ad, BannerAdSize size) {
        super(context);
        this.ad = ad;
        TextView label = new TextView(context);
        label.setText("Ad");
        label.setGravity(Gravity.CENTER);
        label.setOnClickListener(v -> ad.reportClick());
        float density = getResources().getDisplayMetrics().density;
        addView(label, new LayoutParams((int) (size.width * density), (int) (size.height * density)));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!shown) {
            shown = true;
            ad.reportShown();
        }
    }
}
