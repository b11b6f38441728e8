/*
 * Keeps one AppLovin MAX full-screen ad object per placement ID in a static map, plus a
 * per-placement released flag. Controllers read the cached object on load and use isInUse to
 * refuse a second load. They store a new object when none is cached, and call destroyAd on
 * teardown.
 */
package com.priraro.ssp.platform.max;

import com.applovin.mediation.ads.MaxAppOpenAd;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MaxAdCache {
    private static final Map<String, Boolean> releasedStates = new HashMap<>();
    /**
     * ConcurrentHashMap rejects null keys and values, so putAd skips null ads and placement IDs
     * passed in must be non-null.
     */
    private static final Map<String, Object> adInstances = new ConcurrentHashMap<>();

    public static void putAd(String placementId, Object ads) {
        if (ads != null) {
            MaxAdCache.adInstances.put(placementId, ads);
        }
    }

    public static Object getAd(String placementId) {
        return adInstances.get(placementId);
    }

    public static void destroyAd(String placementId) {
        // The entry is removed before it is destroyed, so the cache never returns a destroyed
        // instance. A missing key, or an object that is none of the three types, is simply
        // dropped.
        Object ads = adInstances.remove(placementId);
        if (ads instanceof MaxRewardedAd) {
            ((MaxRewardedAd) ads).destroy();
        } else if (ads instanceof MaxInterstitialAd) {
            ((MaxInterstitialAd) ads).destroy();
        } else if (ads instanceof MaxAppOpenAd){
            ((MaxAppOpenAd) ads).destroy();
        }
    }

    // True only when a state was stored and it is false
    public static boolean isInUse(String placementId) {
        Boolean state = MaxAdCache.releasedStates.get(placementId);
        return state != null && !state;
    }

    public static void setReleased(String placementId, boolean released) {
        MaxAdCache.releasedStates.put(placementId, released);
    }
}
