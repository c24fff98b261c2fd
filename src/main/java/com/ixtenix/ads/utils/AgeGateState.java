package com.ixtenix.ads.utils;

/**
 * Where the user stands with the app's age gate, as the engine reports it by number.
 */
public enum AgeGateState {
    UNKNOWN(0),
    NOT_PASSED(1),
    PASSED(2);

    private final int mValue;

    /**
     * These numbers are what the engine sends; getAgeGateStateByValue maps them back.
     */
    AgeGateState(int value) {
        mValue = value;
    }

    public int getValue() {
        return mValue;
    }

    /**
     * @return the state with that number, UNKNOWN for any other number
     */
    public static AgeGateState getAgeGateStateByValue(int value) {
        for (AgeGateState state : values()) {
            if (state.mValue == value) {
                return state;
            }
        }
        // Any other number, e.g. 7, falls back to UNKNOWN, so it never counts as passed.
        return UNKNOWN;
    }
}
