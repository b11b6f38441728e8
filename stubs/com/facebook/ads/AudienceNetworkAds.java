// Stand-in for Meta Audience Network (an ad network service, not rebuilt): only the members this app calls.
package com.facebook.ads;

import android.content.Context;

public final class AudienceNetworkAds {
    /** The stand-in has nothing to start: its ads are ready at once. */
    public static void initialize(Context context) {
    }
}
