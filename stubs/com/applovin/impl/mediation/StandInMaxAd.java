// Stand-in for the AppLovin MAX SDK (an ad network service, not rebuilt): only the members this app calls.
package com.applovin.impl.mediation;

import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.nativeAds.MaxNativeAd;

/** The ad every stand-in format loads, served by AppLovin itself, with a small fixed revenue. */
public final class StandInMaxAd implements MaxAd {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private final MaxNativeAd nativeAd;

    public StandInMaxAd(MaxNativeAd nativeAd) {
        this.nativeAd = nativeAd;
    }

    /** The SDK's callbacks all run on the main looper. */
    public static void post(Runnable task) {
        MAIN.post(task);
    }

    /** 0.001 USD for each impression. */
    @Override
    public double getRevenue() {
        return 0.001;
    }

    @Override
    public MaxNativeAd getNativeAd() {
        return nativeAd;
    }

    @Override
    public String getNetworkName() {
        return "AppLovin";
    }
}
