package com.ixtenix.ads.interfaces;

import android.app.Activity;

import java.util.List;

/**
 * Interstitials or rewarded videos: one ad is fetched through the waterfall, kept, then shown.
 */
public interface O7FullpageAd {
    void setCallback(O7AdCallbacks callback);

    void setSoftCallback(O7SoftCallbacks softCallback);

    /**
     * The manual selection is read when a waterfall starts, so a change affects the next fetch,
     * not one that is running.
     */
    void fetch(Activity activity);

    void show(Activity activity);

    boolean isLoaded();

    /**
     * @param providers grid names to use instead of the grid's list, or null for the grid's list
     */
    void setManuallySelectedProviders(List<String> providers);
}
