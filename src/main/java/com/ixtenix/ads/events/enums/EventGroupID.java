package com.ixtenix.ads.events.enums;

/**
 * Event groups; toString is the group string sent to the logger.
 */
public enum EventGroupID {
    /**
     * The strings, not the constant names, reach the logger; changing one changes the logged
     * group.
     */
    ADS("ads"),
    ADS_SHOW("ads-show");

    private final String value;

    EventGroupID(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
