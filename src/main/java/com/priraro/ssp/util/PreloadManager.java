/*
 * Starts ad caching for configured ad spaces, either all at once from preloadAll or per platform
 * through a flush call. addPending queues ad ids in one of five sets chosen by platform code, and
 * flushPlatform moves to the main thread and drains the matching set. Each drained id is cached
 * only if its group config has the cache switch on. A set is drained at most once: after a
 * non-empty drain it becomes null, so later ids for that platform are dropped and later flushes do
 * nothing.
 */
package com.priraro.ssp.util;

import com.priraro.ssp.MagnetCore;
import com.priraro.ssp.MediationManager;
import com.priraro.ssp.bean.AdGroupConfig;
import com.priraro.ssp.request.MagnetRequest;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class PreloadManager {

    private static Set<String> vgPending = new HashSet<>();
    private static Set<String> utPending = new HashSet<>();
    private static Set<String> alPending = new HashSet<>();
    private static Set<String> cbPending = new HashSet<>();
    private static Set<String> isPending = new HashSet<>();

    private static boolean preloaded = false;

    public static void flushVg() {
        drainVg();
    }

    public static void flushUt() {
        drainUt();
    }

    public static void flushAl() {
        drainAl();
    }

    public static void flushCb() {
        drainCb();
    }

    public static void flushIs() {
        drainIs();
    }

    private static void drainAl() {
        // An empty set is left in place, so ids added after an early flush are still queued for
        // the next one.
        if (alPending == null || alPending.isEmpty()) return;
        for (String adId : alPending) {
            preloadAd(adId);
        }
        alPending = null;
    }

    private static void drainCb() {
        if (cbPending == null || cbPending.isEmpty()) return;
        for (String adId : cbPending) {
            preloadAd(adId);
        }
        cbPending = null;
    }

    private static void drainIs() {
        if (isPending == null || isPending.isEmpty()) return;
        for (String adId : isPending) {
            preloadAd(adId);
        }
        isPending = null;
    }

    private static void drainUt() {
        if (utPending == null || utPending.isEmpty()) return;
        for (String adId : utPending) {
            preloadAd(adId);
        }
        utPending = null;
    }

    private static void drainVg() {
        if (vgPending == null || vgPending.isEmpty()) return;
        for (String adId : vgPending) {
            preloadAd(adId);
        }
        vgPending = null;
    }

    /**
     * With isExecute false this runs once per process; the flag is set only when spaces exist, so
     * an early call with no config does not use up the single run.
     */
    public static void preloadAll(boolean isExecute) {
        Map<String, AdGroupConfig> spaces = MediationManager.getInstance().getSpaces();
        if (spaces == null || spaces.isEmpty()) return;
        if (!preloaded || isExecute) {
            preloaded = true;
            preloadAds(spaces);
        }
    }

    /**
     * Ids without a group config, or with a cache switch other than 1, are skipped; the request
     * carries only the space key.
     */
    private static void preloadAd(String key) {
        AdGroupConfig adGroupConfig = MediationManager.getInstance().getGroupConfig(key);
        if (adGroupConfig == null) return;
        if (adGroupConfig.getCacheSwitch() == 1) {
            MagnetRequest request = new MagnetRequest.Builder(key)
                    .build();
            MagnetCore.getInstance().startAdCaching(request, 0);
        }
    }

    /**
     * Same rule as preloadAd, but configs come from the given map instead of a lookup per key.
     */
    private static void preloadAds(Map<String, AdGroupConfig> spaces) {
        for (String key : spaces.keySet()) {
            AdGroupConfig adGroupConfig = spaces.get(key);
            if (adGroupConfig == null) continue;
            if (adGroupConfig.getCacheSwitch() == 1) {
                MagnetRequest request = new MagnetRequest.Builder(key)
                        .build();
                MagnetCore.getInstance().startAdCaching(request, 0);
            }
        }
    }

    /**
     * Unknown platform codes are ignored, and duplicate ids collapse in the set, so each is cached
     * once per drain.
     */
    public static void addPending(String adId, String platform) {
        if ("VG".equals(platform)) {
            if (vgPending != null) vgPending.add(adId);
        } else if ("UT".equals(platform)) {
            if (utPending != null) utPending.add(adId);
        } else if ("AL".equals(platform)) {
            if (alPending != null) alPending.add(adId);
        } else if ("CB".equals(platform)) {
            if (cbPending != null) cbPending.add(adId);
        } else if ("IS".equals(platform)) {
            if (isPending != null) isPending.add(adId);
        }
    }

    public static void flushPlatform(final String platform) {
        // Drains run on the main thread, inline when already there, so they never overlap each
        // other.
        SystemUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if ("VG".equals(platform)) {
                    flushVg();
                } else if ("UT".equals(platform)) {
                    flushUt();
                } else if ("AL".equals(platform)) {
                    flushAl();
                } else if ("CB".equals(platform)) {
                    flushCb();
                } else if ("IS".equals(platform)) {
                    flushIs();
                }
            }
        });
    }
}
