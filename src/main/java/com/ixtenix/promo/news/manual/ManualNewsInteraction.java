/*
 * Carries the placement id the manual news opens on, which the shared interaction reads through
 * getPlacementId. It also sets the inherited nonClassicEnabled switch.
 */
package com.ixtenix.promo.news.manual;

import com.ixtenix.promo.news.NewsContext;
import com.ixtenix.promo.news.NewsInteraction;

public class ManualNewsInteraction extends NewsInteraction {

    private String placementId;

    public void setNonClassicEnabled(boolean nonClassicEnabled) {
        this.nonClassicEnabled = nonClassicEnabled;
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    @Override
    protected String getPlacementId() {
        return placementId;
    }

    /** The button of the creative the news would open at next. */
    public ManualNewsButtonHandler getRecommendedUpcomingButtonHandler(NewsContext newsContext) {
        // The cast requires the manager to be a ManualNewsManager. A null upcoming creative gives
        // a null button.
        return ((ManualNewsManager) newsManager).getButtonHandler(getUpcomingCreativeHandler(newsContext));
    }
}
