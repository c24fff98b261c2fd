/*
 * Fixed set of event identifiers, each holding the exact string that toString returns in place of
 * the constant name, so VIDEO_LOADED prints as "video-loaded"; O7EventType.getID reads these
 * strings.
 */
package com.ixtenix.ads.events.enums;

public enum EventID {
    BANNER("banner"),
    INTERSTITIAL_REQUESTED("interstitial-requested"),
    INTERSTITIAL_LOADED("interstitial-loaded"),
    INTERSTITIAL_LOAD_FAILED("interstitial-load-failed"),
    INTERSTITIAL_FAILED("interstitial-failed"),
    INTERSTITIAL_SHOW_FAILED("interstitial-show-failed"),
    INTERSTITIAL_SHOWN("interstitial-shown"),
    INTERSTITIAL_CLOSED("interstitial-closed"),
    INTERSTITIAL_CLICKED("interstitial-clicked"),
    INTERSTITIAL_OPPORTUNITY_FAIL("interstitial-opportunity-fail"),
    VIDEO_REQUESTED("video-requested"),
    VIDEO_LOADED("video-loaded"),
    VIDEO_LOAD_FAILED("video-load-failed"),
    VIDEO_FAILED("video-failed"),
    VIDEO_SHOW_FAILED("video-show-failed"),
    VIDEO_SHOWN("video-shown"),
    VIDEO_COMPLETED("video-completed"),
    VIDEO_VPAID_FAILED("video-vpaid-failed"),
    VIDEO_OPPORTUNITY_FAIL("video-opportunity-fail"),
    SSA_REQUESTED("ssa-requested"),
    SSA_LOADED("ssa-loaded"),
    SSA_LOAD_FAILED("ssa-load-failed"),
    SSA_CACHE_REQUESTED("ssa-cache-requested"),
    SSA_SHOWN("ssa-shown"),
    SSA_CACHE_EMPTY("ssa-cache-empty"),
    SSA_CLICKED("ssa-clicked"),
    SSA_SCREEN_CANCELED("ssa-screen-canceled"),
    FLOATER_REQUESTED("floater-requested"),
    FLOATER_LOADED("floater-loaded"),
    FLOATER_LOAD_FAILED("floater-load-failed"),
    FLOATER_SHOWN("floater-shown"),
    FLOATER_CLICKED("floater-clicked"),
    FLOATER_WATERFALL_STARTED("floater-waterfall-started"),
    /**
     * Unlike the others this string is camel case rather than lowercase with hyphens, and it is
     * emitted exactly as written.
     */
    FLOATER_IN_CONTEXT_REQUEST("InContextAdRequest"),
    FLOATER_CLOSED("floater-closed"),
    FLOATER_SHOW_FAILED("floater-show-failed");

    private final String value;

    EventID(String value) {
        this.value = value;
    }

    /**
     * Returns the stored string instead of name(), so anything that formats an EventID as text,
     * string concatenation included, gets this value.
     */
    @Override
    public String toString() {
        return value;
    }
}
