/*
 * Declares the logging hooks a floater reports through, one per lifecycle step: fetch, waterfall
 * start, load or failed load, show call, shown or failed show, click, timeout and close. Each hook
 * takes both the adapter and the manager, so a record can name the two. The adapter may be null,
 * as FloaterAdManager passes null when the waterfall starts.
 */
package com.ixtenix.ads.premiums.listeners;

import com.ixtenix.ads.adapters.FloaterAdapter;
import com.ixtenix.ads.interfaces.O7LoadStatus;
import com.ixtenix.ads.managers.FloaterAdManager;

/**
 * Where a floater's lifecycle is reported for logging.
 */
public interface FloaterEvents {
    void logAdLoaded(FloaterAdapter adapter, FloaterAdManager floaterAdManager);

    void logAdLoadFailed(FloaterAdapter adapter, FloaterAdManager floaterAdManager, O7LoadStatus status);

    void logAdShown(FloaterAdapter adapter, FloaterAdManager floaterAdManager);

    void logAdShowFailed(FloaterAdapter adapter, FloaterAdManager floaterAdManager);

    void logAdClicked(FloaterAdapter adapter, FloaterAdManager floaterAdManager);

    void logAdFetch(FloaterAdapter adapter, FloaterAdManager floaterAdManager);

    void logWaterfallStarted(FloaterAdapter adapter, FloaterAdManager floaterAdManager);

    void logShowCalled(FloaterAdapter adapter, FloaterAdManager floaterAdManager);

    void logTimeoutCalled(FloaterAdapter adapter, FloaterAdManager floaterAdManager);

    void logAdClosed(FloaterAdapter adapter, FloaterAdManager floaterAdManager, boolean rewarded);

    /**
     * Unlike the other hooks, this one is keyed by country code and position rather than by an
     * adapter.
     */
    void logInContextAdRequest(String countryCode, String position, FloaterAdManager floaterAdManager);
}
