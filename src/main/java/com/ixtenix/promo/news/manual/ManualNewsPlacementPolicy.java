package com.ixtenix.promo.news.manual;

/** Where a manual news may open: from the engine's news button, or on named placements. */
public enum ManualNewsPlacementPolicy {
    /**
     * DEFAULT is the news-button case; PLACEMENT covers the named placements.
     */
    DEFAULT, PLACEMENT
}
