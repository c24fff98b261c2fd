package com.ixtenix.ads.adapters;

import android.content.Context;
import android.view.View;

import com.ixtenix.ads.interfaces.O7AdType;

/**
 * An adapter whose loaded ad is a view that the banner manager puts into the host's container.
 */
public abstract class BannerAdapter<T extends BaseAdapter.GridParams> extends BaseAdapter<T> {

    /**
     * The type passes through unchecked; BannerAdManager attaches any adapter that is an instance
     * of this class.
     */
    public BannerAdapter(Context context, String gridName, O7AdType type) {
        super(context, gridName, type);
    }

    /**
     * @return the loaded banner's view, or null when none is loaded
     */
    public abstract View getView();
}
