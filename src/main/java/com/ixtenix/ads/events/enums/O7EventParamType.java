package com.ixtenix.ads.events.enums;

/**
 * Parameter keys of a logged ad event, as the event tracker reads them ("res" is an elapsed time,
 * "p3" and "p4" are numbers).
 */
public enum O7EventParamType {
    /**
     * toString is what addParam stores as the key, so changing a string renames the logged key.
     */
    RES("res"),
    P1("p1"),
    P2("p2"),
    P3("p3"),
    P4("p4"),
    P5("p5");

    private final String key;

    O7EventParamType(String key) {
        this.key = key;
    }

    @Override
    public String toString() {
        return key;
    }
}
