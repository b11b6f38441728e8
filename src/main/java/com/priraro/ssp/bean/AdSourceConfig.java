package com.priraro.ssp.bean;

/**
 * One ad source of a space: network, placement and its place in the request order. Filled from
 * the mediation config by MediationManager.
 */
public class AdSourceConfig {
    String adSource;
    String placementId;
    /**
     * Overrides the space's ad type for this source when set.
     */
    String adType;
    /**
     * 1 marks a fallback source, 0 an origin source.
     */
    private int fallback;
    /**
     * Lower values are requested first.
     */
    private int priority;
    private long waterfallWaitTime;
    private int adWidth;
    private int adHeight;
    private int bannerSize;
    /**
     * How long a loaded ad stays fresh in the cache, in ms.
     */
    private long cacheTime = 3600000L;
    private String placementUrl;
    private boolean bidding;
    private String ecpmFloor;

    public String getAdSource() {
        return adSource;
    }

    public String getPlacementId() {
        return placementId;
    }

    public int getFallback() {
        return fallback;
    }

    public boolean isFallbackSource() {
        return fallback == 1;
    }

    public int getPriority() {
        return priority;
    }

    public long getWaterfallWaitTime() {
        return waterfallWaitTime;
    }

    public int getAdWidth() {
        return adWidth;
    }

    public int getAdHeight() {
        return adHeight;
    }

    public int getBannerSize() {
        return bannerSize;
    }

    public long getCacheTime() {
        return cacheTime;
    }

    public String getPlacementUrl() {
        return placementUrl;
    }

    public boolean isBidding() {
        return bidding;
    }

    public String getEcpmFloor() {
        return ecpmFloor;
    }
}
