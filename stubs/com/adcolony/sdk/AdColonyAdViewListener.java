// Stand-in for the AdColony SDK (an ad network service, not rebuilt): only the members this app calls.
package com.adcolony.sdk;

/** Banner request and banner events; only onRequestFilled must be overridden. */
public abstract class AdColonyAdViewListener {
    public abstract void onRequestFilled(AdColonyAdView adView);

    public void onRequestNotFilled(AdColonyZone zone) {
    }

    public void onClicked(AdColonyAdView adView) {
    }

    public void onClosed(AdColonyAdView adView) {
    }

    public void onLeftApplication(AdColonyAdView adView) {
    }
}
