package com.ixtenix.ads.interfaces;

import android.app.Activity;

/**
 * What callers may know about, and do with, the adapter behind an ad.
 */
public interface O7AdapterInfo {
    String getName();

    /**
     * After registerProviders this equals getName unless it was set beforehand.
     */
    String getAdProviderBEIdentifier();

    void show(Activity activity);
}
