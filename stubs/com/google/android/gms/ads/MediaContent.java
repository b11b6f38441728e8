// Stand-in for the Google Mobile Ads SDK (an ad network service, not rebuilt): only the members this app calls.
package com.google.android.gms.ads;

/** The media (image or video) of a native ad. */
public interface MediaContent {
    boolean hasVideoContent();
}
