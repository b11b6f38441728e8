// Stand-in for Meta Audience Network (an ad network service, not rebuilt): only the members this app calls.
package com.facebook.ads;

import android.content.Context;
import android.widget.LinearLayout;

/** The AdChoices control of a native ad. The stand-in's ads have no ad choices, so it is empty. */
public class AdOptionsView extends LinearLayout {
    public AdOptionsView(Context context, NativeAdBase nativeAd, NativeAdLayout nativeAdLayout) {
        super(context);
    }
}
