package com.ixtenix.ads.selectors;

/**
 * Told by an adapter, on the UI thread, how its fetch ended.
 */
public interface AdSelectorCallback {
    /**
     * adapterName tells which of the waterfall's adapters finished.
     */
    void adLoadSuccess(String adapterName);

    void adLoadFailed(String adapterName);
}
