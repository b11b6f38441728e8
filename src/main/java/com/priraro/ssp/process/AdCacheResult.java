/*
 * Holds the outcome of a cache lookup for an ad space: the cached ads, whether usable cache
 * exists, and a status code. The code starts as NOT_EXIST, and setHasAdCache(true) resets it to 0.
 * getEVLCacheStatus maps 1 to "none", 2 to "expired" and any other value, including 0, to
 * "cached".
 */
package com.priraro.ssp.process;

import com.priraro.ssp.platform.UniformAd;

import java.io.Serializable;
import java.util.List;

public class AdCacheResult implements Serializable {
    public static final int NOT_EXIST = 1;
    public static final int AD_EXPIRED = 2;
    private boolean hasAdCache;
    private List<UniformAd> uniformAdList;
    private int code = NOT_EXIST;

    /**
     * A null list counts as zero cached ads.
     */
    public int getCacheCount() {
        return uniformAdList != null ? uniformAdList.size() : 0;
    }

    public int getCode() {
        return code;
    }

    public String getEVLCacheStatus() {
        return getEVLCacheStatus(code);
    }

    public List<UniformAd> getUniformAdList() {
        return uniformAdList;
    }

    public boolean hasAdCache() {
        return hasAdCache;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setHasAdCache(boolean hasAdCache) {
        this.hasAdCache = hasAdCache;
        if (hasAdCache) {
            code = 0;
        }
    }

    public void setUniformAdList(List<UniformAd> uniformAdList) {
        this.uniformAdList = uniformAdList;
    }

    public static String getEVLCacheStatus(int code) {
        if (code == AdCacheResult.NOT_EXIST) return "none";
        if (code == AdCacheResult.AD_EXPIRED) return "expired";
        return "cached";
    }
}
