package com.ixtenix.ads.events;

import com.ixtenix.ads.events.enums.O7EventParamType;

import java.util.ArrayList;
import java.util.List;

/**
 * Key/value parameters of one ad event, in the order added. A null value leaves its key out.
 */
public class O7EventParams {

    private final List<String> mKeyValues = new ArrayList<>();

    public O7EventParams addParam(O7EventParamType type, String value) {
        // A null value drops its key as well, so keys and values stay in pairs and the array
        // length is even.
        if (value != null) {
            mKeyValues.add(type.toString());
            mKeyValues.add(value);
        }
        return this;
    }

    public O7EventParams addParam(O7EventParamType type, Object value) {
        // A non-null value is logged through its toString.
        return addParam(type, value == null ? null : value.toString());
    }

    /**
     * @return key, value, key, value ... as the logger takes them
     */
    public String[] toArray() {
        return mKeyValues.toArray(new String[0]);
    }

    @Override
    public String toString() {
        return mKeyValues.toString();
    }
}
