/*
 * Provides static adapter lookups. getAdapters gives each caller a new, empty set.
 * getS2SAdapterFromGridEntry returns null without reading any of its arguments, so callers must
 * handle a null adapter.
 */
package com.ixtenix.ads.adapters;

import android.content.Context;
import android.os.Handler;

import com.ixtenix.ads.configuration.BaseConfig;
import com.ixtenix.ads.interfaces.O7AdType;
import com.ixtenix.ads.s2s.utils.DeviceSizeProvider;

import java.util.HashSet;
import java.util.Set;

public final class AdapterList {

    public final static Set<BaseAdapter> getAdapters(Context context) {
        // A new HashSet is built on every call, so a caller that adds adapters to the result does
        // not change the set another caller receives.
        return new HashSet<BaseAdapter>();
    }

    /**
     * Returns the S2S adapter for the given grid entry. No S2S adapters are registered, so this
     * always returns null.
     */
    public final static BaseAdapter getS2SAdapterFromGridEntry(
                                                Context context,
                                                Handler uiHandler,
                                                BaseConfig managerConfig,
                                                DeviceSizeProvider deviceSizeProvider,
                                                String gridName,
                                                String s2sTemplateName,
                                                O7AdType adType) {

        return null;
    }

}
