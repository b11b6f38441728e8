package com.drasavik.vidtubeapp.adc;

import com.drasavik.vidtubeapp.adc.bean.AdStrategy;

import java.io.Serializable;
import java.util.List;

/**
 * 广告空间配置类
 */
public class AdSpace implements Serializable {
    private String spaceName;
    private String spaceId;
    private AdStrategy strategy;
    private String adUnitId;

    // Getter and Setter methods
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

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /**
     * Null when no strategy is set; AdcManager.isOutsideRequestRank treats null like an empty
     * list, so every load is outside the request ranks.
     */
    public List<Integer> getRequestRank() {
        return strategy != null ? strategy.getRequestRank() : null;
    }

    /**
     * Sorts the strategy's own list in place, so anyone holding that list sees ascending order.
     * Does nothing without a strategy.
     */
    public void sortRanks() {
        if (strategy != null) {
            strategy.sortRank();
        }
    }
}
