// Stand-in for Unity Ads (an ad network service, not rebuilt): only the members this app calls.
package com.unity3d.ads;

/** Extra show settings; the app sets none. */
public class UnityAdsShowOptions {
}
