// Stand-in for the Chartboost SDK (an ad network service, not rebuilt): only the members this app calls.
package com.chartboost.sdk.ads;

import com.chartboost.sdk.Mediation;
import com.chartboost.sdk.callbacks.InterstitialCallback;
import com.chartboost.sdk.events.DismissEvent;

/** An interstitial ad: after its impression it is dismissed. */
public class Interstitial {
    private final InterstitialCallback callback;
    private final StandInAd ad;

    public Interstitial(String location, InterstitialCallback callback, Mediation mediation) {
        this.callback = callback;
        this.ad = new StandInAd(location, callback);
    }

    public void cache() {
        ad.cache();
    }

    public void show() {
        ad.show(null, () -> callback.onAdDismiss(new DismissEvent()));
    }
}
