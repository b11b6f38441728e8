// Stand-in for the Google Mobile Ads SDK (an ad network service, not rebuilt): only the members this app calls.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.internal.FullScreenAd;

import java.util.Collections;

public class MobileAds {
    /** Completes at once on the main looper, reporting the SDK itself as ready. */
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        FullScreenAd.post(() -> {
            if (listener != null) {
                AdapterStatus ready = () -> AdapterStatus.State.READY;
                listener.onInitializationComplete(
                        () -> Collections.singletonMap("com.google.android.gms.ads.MobileAds", ready));
            }
        });
    }
}
