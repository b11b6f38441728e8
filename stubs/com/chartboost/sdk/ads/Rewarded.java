// Stand-in for the Chartboost SDK (an ad network service, not rebuilt): only the members this app calls.
package com.chartboost.sdk.ads;

import com.chartboost.sdk.Mediation;
import com.chartboost.sdk.callbacks.RewardedCallback;
import com.chartboost.sdk.events.DismissEvent;
import com.chartboost.sdk.events.RewardEvent;

/** A rewarded ad: after its impression the reward is earned, then it is dismissed. */
public class Rewarded {
    private final RewardedCallback callback;
    private final StandInAd ad;

    public Rewarded(String location, RewardedCallback callback, Mediation mediation) {
        this.callback = callback;
        this.ad = new StandInAd(location, callback);
    }

    public void cache() {
        ad.cache();
    }

    public void show() {
        ad.show(null, () -> {
            callback.onRewardEarned(new RewardEvent());
            callback.onAdDismiss(new DismissEvent());
        });
    }
}
