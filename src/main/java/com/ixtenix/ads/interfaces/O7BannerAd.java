package com.ixtenix.ads.interfaces;

import android.app.Activity;
import android.widget.FrameLayout;

import java.util.List;

/**
 * Banners: shown inside a container the host gives, hidden on request.
 */
public interface O7BannerAd {
    void setCallback(O7AdCallbacks callback);

    void show(Activity activity, FrameLayout container);

    /**
     * Does not drop the loaded banner; the next show reattaches it without a new waterfall.
     */
    void hide();

    /**
     * @param providers grid names to use instead of the grid's list, or null for the grid's list
     */
    void setManuallySelectedProviders(List<String> providers);
}
