/*
 * Pairs each loggable event type with an EventID and an EventGroupID and exposes both as strings
 * through getID and getGID. Handlers such as RewardedEventHandler pass one of these constants to
 * logEvent. Several constants reuse one EventID under a different group, so the id string alone
 * does not tell which constant was logged.
 */
package com.ixtenix.ads.events.enums;

public enum O7EventType {

    // banner events share one event id; the group id separates ads from ads-show
    BANNER(EventID.BANNER, EventGroupID.ADS),
    BANNER_ADS_SHOW(EventID.BANNER, EventGroupID.ADS_SHOW),


    INTERSTITIAL_REQUESTED(EventID.INTERSTITIAL_REQUESTED, EventGroupID.ADS),
    INTERSTITIAL_LOADED(EventID.INTERSTITIAL_LOADED, EventGroupID.ADS),
    INTERSTITIAL_LOAD_FAILED(EventID.INTERSTITIAL_LOAD_FAILED, EventGroupID.ADS),
    INTERSTITIAL_FAILED(EventID.INTERSTITIAL_FAILED, EventGroupID.ADS),
    INTERSTITIAL_SHOW_FAILED(EventID.INTERSTITIAL_SHOW_FAILED, EventGroupID.ADS),
    INTERSTITIAL_SHOWN(EventID.INTERSTITIAL_SHOWN, EventGroupID.ADS),
    /**
     * Shares "interstitial-shown" with INTERSTITIAL_SHOWN, so getID returns the same string for
     * both; only getGID differs.
     */
    INTERSTITIAL_SHOWN_ADS_SHOW(EventID.INTERSTITIAL_SHOWN, EventGroupID.ADS_SHOW),
    INTERSTITIAL_CLOSED(EventID.INTERSTITIAL_CLOSED, EventGroupID.ADS),
    INTERSTITIAL_CLICKED(EventID.INTERSTITIAL_CLICKED, EventGroupID.ADS),
    INTERSTITIAL_OPPORTUNITY_FAIL(EventID.INTERSTITIAL_OPPORTUNITY_FAIL, EventGroupID.ADS),


    VIDEO_REQUESTED(EventID.VIDEO_REQUESTED, EventGroupID.ADS),
    VIDEO_LOADED(EventID.VIDEO_LOADED, EventGroupID.ADS),
    VIDEO_LOAD_FAILED(EventID.VIDEO_LOAD_FAILED, EventGroupID.ADS),
    VIDEO_FAILED(EventID.VIDEO_FAILED, EventGroupID.ADS),
    VIDEO_SHOW_FAILED(EventID.VIDEO_SHOW_FAILED, EventGroupID.ADS),
    VIDEO_SHOWN(EventID.VIDEO_SHOWN, EventGroupID.ADS),
    VIDEO_COMPLETED(EventID.VIDEO_COMPLETED, EventGroupID.ADS),
    VIDEO_VPAID_FAILED(EventID.VIDEO_VPAID_FAILED, EventGroupID.ADS),
    VIDEO_OPPORTUNITY_FAIL(EventID.VIDEO_OPPORTUNITY_FAIL, EventGroupID.ADS),

    SSA_REQUESTED(EventID.SSA_REQUESTED, EventGroupID.ADS),
    SSA_LOADED(EventID.SSA_LOADED, EventGroupID.ADS),
    SSA_LOAD_FAILED(EventID.SSA_LOAD_FAILED, EventGroupID.ADS),
    SSA_CACHE_REQUESTED(EventID.SSA_CACHE_REQUESTED, EventGroupID.ADS),
    SSA_SHOWN(EventID.SSA_SHOWN, EventGroupID.ADS),
    SSA_CACHE_EMPTY(EventID.SSA_CACHE_EMPTY, EventGroupID.ADS),
    SSA_CLICKED(EventID.SSA_CLICKED, EventGroupID.ADS),
    SSA_SCREEN_CANCELED(EventID.SSA_SCREEN_CANCELED, EventGroupID.ADS),

    FLOATER_REQUESTED(EventID.FLOATER_REQUESTED, EventGroupID.ADS),
    FLOATER_LOADED(EventID.FLOATER_LOADED, EventGroupID.ADS),
    FLOATER_LOAD_FAILED(EventID.FLOATER_LOAD_FAILED, EventGroupID.ADS),
    FLOATER_CLICKED(EventID.FLOATER_CLICKED, EventGroupID.ADS),
    FLOATER_SHOWN(EventID.FLOATER_SHOWN, EventGroupID.ADS),
    /**
     * Shares EventID.FLOATER_SHOWN with FLOATER_SHOWN and differs from it only in the group.
     */
    FLOATER_ADS_SHOW(EventID.FLOATER_SHOWN, EventGroupID.ADS_SHOW),
    FLOATER_WATERFALL_STARTED(EventID.FLOATER_WATERFALL_STARTED, EventGroupID.ADS),
    FLOATER_IN_CONTEXT_REQUEST(EventID.FLOATER_IN_CONTEXT_REQUEST, EventGroupID.ADS),
    FLOATER_CLOSED(EventID.FLOATER_CLOSED, EventGroupID.ADS),
    FLOATER_SHOW_FAILED(EventID.FLOATER_SHOW_FAILED, EventGroupID.ADS);


    /**
     * Both fields are set once in the constructor and never reassigned; getID and getGID derive
     * their strings from them on each call.
     */
    private final EventID eventID;
    private final EventGroupID eventGroupID;


    O7EventType(EventID eventID, EventGroupID eventGroupID) {
        this.eventID = eventID;
        this.eventGroupID = eventGroupID;
    }

    /**
     * Returns the EventID's own string, for example VIDEO_REQUESTED.getID() gives
     * "video-requested", not the constant name.
     */
    public String getID() {
        return eventID.toString();
    }

    /**
     * Gives the group as text through EventGroupID.toString(); for the ADS_SHOW constants this is
     * the only value that separates them from the constant sharing their id.
     */
    public String getGID() {
        return eventGroupID.toString();
    }

}
