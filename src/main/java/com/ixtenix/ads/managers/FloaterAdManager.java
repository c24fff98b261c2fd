/*
 * Gates the full-page waterfall with the host's floater callback. When the callback says floaters
 * may not show, fetch returns early and show reports a failure instead of showing. A null callback
 * gates nothing, so both calls go straight through to the parent. Fetch logs a waterfall start
 * only when no ad is loaded, so a fetch that just re-reports a loaded ad logs no start.
 */
package com.ixtenix.ads.managers;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.ixtenix.ads.configuration.FloaterConfig;
import com.ixtenix.ads.events.FloaterEventHandler;
import com.ixtenix.ads.interfaces.O7AdType;
import com.ixtenix.ads.premiums.FloaterEventsImpl;
import com.ixtenix.ads.premiums.listeners.FloaterEvents;
import com.ixtenix.ads.premiums.listeners.O7FloaterCallback;
import com.ixtenix.ads.selectors.FloaterWaterfallAdSelector;

/**
 * Floater ads: a full-page-like waterfall over the registered floater adapters, allowed only while
 * the host's O7FloaterCallback says floaters may show.
 */
public class FloaterAdManager extends FullpageAdManager<FloaterConfig> {

    /**
     * Floater-specific log sink. This class only ever calls logWaterfallStarted on it.
     */
    private final FloaterEvents mFloaterEvents = new FloaterEventsImpl();
    private final O7FloaterCallback mFloaterCallback;

    public FloaterAdManager(Context context, FloaterWaterfallAdSelector selector, FloaterEventHandler eventHandler,
                            Handler uiHandler, O7FloaterCallback floaterCallback) {
        super(context, O7AdType.FLOATER, FloaterConfig.class, selector, eventHandler, uiHandler);
        mFloaterCallback = floaterCallback;
    }

    @Override
    public void fetch(Activity activity) {
        // Checked before isLoaded, so a denied fetch neither logs a start nor re-reports an ad
        // that is already loaded.
        if (mFloaterCallback != null && !mFloaterCallback.canShowFloaters()) {
            mLogger.debug("floaters not allowed, fetch skipped");
            return;
        }
        if (!isLoaded()) {
            mFloaterEvents.logWaterfallStarted(null, this);
        }
        super.fetch(activity);
    }

    @Override
    public void show(Activity activity) {
        if (mFloaterCallback != null && !mFloaterCallback.canShowFloaters()) {
            // This failure is reported synchronously on the caller's thread, unlike the parent's
            // posted one. The loaded adapter is also kept, since super.show, which clears it, is
            // never reached.
            onAdShownFail(O7AdType.FLOATER);
            return;
        }
        super.show(activity);
    }
}
