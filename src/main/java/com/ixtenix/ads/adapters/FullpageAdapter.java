package com.ixtenix.ads.adapters;

import android.content.Context;

import com.ixtenix.ads.interfaces.O7AdType;

/**
 * An adapter whose ad covers the whole screen when shown (interstitial or rewarded video).
 */
public abstract class FullpageAdapter<T extends BaseAdapter.GridParams> extends BaseAdapter<T> {

    /**
     * Adds nothing to BaseAdapter; the type tells interstitials from rewarded videos.
     */
    public FullpageAdapter(Context context, String gridName, O7AdType type) {
        super(context, gridName, type);
    }
}
