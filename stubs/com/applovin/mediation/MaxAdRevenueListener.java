// Stand-in for the AppLovin MAX SDK (an ad network service, not rebuilt): only the members this app calls.
package com.applovin.mediation;

/** Told an ad's revenue when its impression is recorded. */
public interface MaxAdRevenueListener {
    void onAdRevenuePaid(MaxAd ad);
}
