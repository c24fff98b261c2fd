package com.ixtenix.ads.interfaces;

import com.ixtenix.ads.adapters.BaseAdapter;

/**
 * An ad event's type and the adapter it came from.
 */
public class O7AdInfo {

    private final O7AdType mAdType;
    private final BaseAdapter mAdapter;

    public O7AdInfo(O7AdType adType, BaseAdapter adapter) {
        mAdType = adType;
        mAdapter = adapter;
    }

    public O7AdType getAdType() {
        return mAdType;
    }

    /**
     * Callers see the adapter only through O7AdapterInfo.
     */
    public O7AdapterInfo getAdapter() {
        return mAdapter;
    }
}
