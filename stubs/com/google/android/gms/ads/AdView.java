// Stand-in for the Google Mobile Ads SDK (an ad network service, not rebuilt): only the members this app calls.
package com.google.android.gms.ads;

import android.content.Context;

/** An AdMob banner. */
public final class AdView extends BaseAdView {
    public AdView(Context context) {
        super(context);
    }
}
