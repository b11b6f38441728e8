// Stand-in for the Google Mobile Ads SDK (an ad network service, not rebuilt): only the members this app calls.
package com.google.android.gms.ads;

import android.os.Bundle;

/** An ad request. The stand-in fetches nothing, so the request carries no targeting. */
public class AdRequest {
    protected AdRequest() {
    }

    public static class Builder {
        /** Network extras only tune a real network's request; the stand-in has none to tune. */
        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
