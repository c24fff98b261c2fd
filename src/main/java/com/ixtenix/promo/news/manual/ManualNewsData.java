package com.ixtenix.promo.news.manual;

import com.ixtenix.promo.news.NewsData;

import java.util.EnumSet;
import java.util.List;

/**
 * A manual news config: the news data plus where it may open. A null policy means the config
 * names no placements, so only the news button opens it.
 */
public class ManualNewsData extends NewsData {

    /**
     * Null when the config has no "placements" array; empty when the array holds no usable names.
     */
    private EnumSet<ManualNewsPlacementPolicy> placementPolicy;
    /**
     * Ids in config order, without "default"; duplicates are kept.
     */
    private List<String> placementIds;

    public EnumSet<ManualNewsPlacementPolicy> getPlacementPolicy() {
        return placementPolicy;
    }

    public void setPlacementPolicy(EnumSet<ManualNewsPlacementPolicy> placementPolicy) {
        this.placementPolicy = placementPolicy;
    }

    public List<String> getPlacementIds() {
        return placementIds;
    }

    public void setPlacementIds(List<String> placementIds) {
        this.placementIds = placementIds;
    }
}
