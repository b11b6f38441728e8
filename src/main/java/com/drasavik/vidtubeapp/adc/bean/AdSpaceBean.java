/*
 * Holds one ad space as parsed from the server list: its name, ID, ad sources and strategy.
 * AdcManager.updateSpaces reads these beans and keeps, for each one, only the first source whose
 * type is MG.
 */
package com.drasavik.vidtubeapp.adc.bean;

import java.io.Serializable;
import java.util.List;

public class AdSpaceBean implements Serializable {
    private String spaceName;
    private String spaceId;
    /**
     * May be null or empty; updateSpaces then skips the whole space, so that space gets no AdSpace
     * entry.
     */
    private List<AdSource> adSources;
    /**
     * Passed by reference into the AdSpace built from this bean, so sorting the ranks there
     * reorders this same list.
     */
    private AdStrategy strategy;

    // Getters and setters
    public List<AdSource> getAdSources() {
        return adSources;
    }

    public void setAdSources(List<AdSource> adSources) {
        this.adSources = adSources;
    }

    public String getSpaceName() {
        return spaceName;
    }

    public void setSpaceName(String spaceName) {
        this.spaceName = spaceName;
    }

    public String getSpaceId() {
        return spaceId;
    }

    public void setSpaceId(String spaceId) {
        this.spaceId = spaceId;
    }

    public AdStrategy getStrategy() {
        return strategy;
    }

    public void setStrategy(AdStrategy strategy) {
        this.strategy = strategy;
    }

    public static class AdSource implements Serializable {
        private String adUnitId;
        private String type;

        public String getAdUnitId() {
            return adUnitId;
        }

        public void setAdUnitId(String adUnitId) {
            this.adUnitId = adUnitId;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }
    }

}
