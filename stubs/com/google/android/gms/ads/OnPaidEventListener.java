// Stand-in for the Google Mobile Ads SDK (an ad network service, not rebuilt): only the members this app calls.
package com.google.android.gms.ads;

/** Told the estimated revenue of an impression. */
public interface OnPaidEventListener {
    void onPaidEvent(AdValue value);
}
