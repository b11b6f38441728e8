// Stand-in for the AdColony SDK (an ad network service, not rebuilt): only the members this app calls.
package com.adcolony.sdk;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/** A filled banner: a plain "Ad" label of the requested size. */
public class AdColonyAdView extends FrameLayout {
    private AdColonyAdViewListener listener;

    AdColonyAdView(Context context, AdColonyAdViewListener listener, AdColonyAdSize size) {
        super(context);
        this.listener = listener;
        TextView label = new TextView(context);
        label.setText("Ad");
        label.setGravity(Gravity.CENTER);
        label.setOnClickListener(v -> {
            if (this.listener != null) {
                this.listener.onClicked(this);
            }
        });
        float density = getResources().getDisplayMetrics().density;
        addView(label, new LayoutParams((int) (size.width * density), (int) (size.height * density)));
    }

    public boolean destroy() {
        listener = null;
        removeAllViews();
        return true;
    }
}
