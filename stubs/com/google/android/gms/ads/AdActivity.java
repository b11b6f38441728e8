// Stand-in for the Google Mobile Ads SDK (an ad network service, not rebuilt): only the members this app calls.
package com.google.android.gms.ads;

import android.app.Activity;

/** The activity full-screen ads are shown in. The stand-in shows no real ad, so it stays empty. */
public class AdActivity extends Activity {
}
