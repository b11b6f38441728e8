// Stand-in for the AdColony SDK (an ad network service, not rebuilt): only the members this app calls.
package com.adcolony.sdk;

/** Full-screen request and ad events; only onRequestFilled must be overridden. */
public abstract class AdColonyInterstitialListener {
    public abstract void onRequestFilled(AdColonyInterstitial ad);

    public void onRequestNotFilled(AdColonyZone zone) {
    }

    public void onOpened(AdColonyInterstitial ad) {
    }

    public void onClicked(AdColonyInterstitial ad) {
    }

    public void onClosed(AdColonyInterstitial ad) {
    }

    public void onLeftApplication(AdColonyInterstitial ad) {
    }
}
