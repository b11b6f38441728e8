// Stand-in for Meta Audience Network (an ad network service, not rebuilt): only the members this app calls.
package com.facebook.ads;

import android.app.Activity;

/** The activity full-screen ads are shown in. The stand-in shows no real ad, so it stays empty. */
public class AudienceNetworkActivity extends Activity {
}
