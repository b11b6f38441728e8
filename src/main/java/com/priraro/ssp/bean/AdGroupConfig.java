/*
 * Holds the settings of one ad space as read from the mediation config, with accessors that
 * tolerate missing values. The source list is returned whole, or split by each source's fallback
 * flag into an origin list and a fallback list, and both lists are rebuilt on every call.
 * getAdType lets a source's own ad type win over the space's. createDefault builds a space with a
 * single own-network native source whose placement id equals its space id.
 */
package com.priraro.ssp.bean;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One ad space of the mediation config: its sources and how they are requested and cached.
 */
public class AdGroupConfig {
    private String spaceId;
    private String spaceName;
    private String groupId;
    private String templateId;
    private String adType;
    private int format;
    private String size;
    /**
     * True requests all sources at once (fan-out), false one after another (waterfall).
     */
    private boolean serialRequest;
    private long fanoutWaitTime;
    /**
     * 1 turns preloading on.
     */
    private int cacheSwitch;
    /**
     * Starts at 1, and only a config value replaces it.
     */
    private int cacheCount = 1;
    private int cacheRetryCount;
    /**
     * Seconds between cache retries.
     */
    private int cacheRetryInterval;
    /**
     * May stay null when the config has no sources; getAdSources turns that into an empty list, so
     * callers never get null.
     */
    private List<AdSourceConfig> sources;

    /**
     * The space used for smart-ad requests whose space has no config: one own-network native
     * source.
     */
    public static AdGroupConfig createDefault() {
        AdGroupConfig config = new AdGroupConfig();
        config.spaceId = "c0039391f3b400";
        config.spaceName = "default";
        config.adType = "native";
        config.format = 1;
        config.size = "custom";
        AdSourceConfig source = new AdSourceConfig();
        source.adSource = "BP";
        // The placement id is the space id itself, so the single default source needs no placement
        // entry of its own.
        source.placementId = config.spaceId;
        config.sources = new ArrayList<>();
        config.sources.add(source);
        return config;
    }

    public String getSpaceId() {
        return spaceId;
    }

    public String getSpaceName() {
        return spaceName;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getTemplateId() {
        return templateId;
    }

    /**
     * The source's own ad type, else the space's.
     */
    public String getAdType(AdSourceConfig source) {
        // Example: in a native space, a source whose adType is "banner" yields "banner"; a null
        // source, or one with an empty adType, yields "native".
        return source != null && !TextUtils.isEmpty(source.adType) ? source.adType : adType;
    }

    public int getFormat() {
        return format;
    }

    public String getSize() {
        return size;
    }

    public boolean isSerialRequest() {
        return serialRequest;
    }

    public long getFanoutWaitTime() {
        return fanoutWaitTime;
    }

    public int getCacheSwitch() {
        return cacheSwitch;
    }

    public int getCacheCount() {
        return cacheCount;
    }

    public int getCacheRetryCount() {
        return cacheRetryCount;
    }

    public int getCacheRetryInterval() {
        return cacheRetryInterval;
    }

    public List<AdSourceConfig> getAdSources() {
        return sources != null ? sources : Collections.<AdSourceConfig>emptyList();
    }

    public List<AdSourceConfig> getAdOriginSources() {
        return filter(false);
    }

    public List<AdSourceConfig> getAdFallbackSources() {
        return filter(true);
    }

    public boolean hasAdSenseSource() {
        for (AdSourceConfig source : getAdSources()) {
            // Compares the exact source name, case included; a source with a null name simply does
            // not match.
            if ("GO-AdSense".equals(source.getAdSource())) {
                return true;
            }
        }
        return false;
    }

    private List<AdSourceConfig> filter(boolean fallback) {
        List<AdSourceConfig> list = new ArrayList<>();
        for (AdSourceConfig source : getAdSources()) {
            // Each source lands in exactly one of the two lists: flag 1 goes to the fallback list,
            // and 0 or any other value goes to the origin list.
            if (source.isFallbackSource() == fallback) {
                list.add(source);
            }
        }
        return list;
    }
}
