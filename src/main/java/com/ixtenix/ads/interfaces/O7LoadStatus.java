package com.ixtenix.ads.interfaces;

/**
 * Outcome of an ad load; toString is the value written into the logged events.
 */
public enum O7LoadStatus {
    /**
     * toString is the value written into events, so changing a string changes what is logged.
     */
    OK("ok"),
    TIMEOUT("timeout"),
    OTHER("other");

    private final String value;

    O7LoadStatus(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
