/*
 * Forwards floater ad events reported by adapters to the event handler held by the given
 * FloaterAdManager. Each method only posts a Runnable to a Handler and returns at once, so callers
 * on any thread never block. The handler callbacks then run on that Handler's thread in the order
 * they were posted. The manager's event handler is looked up inside each Runnable rather than at
 * call time. When no handler is set, the event is dropped after a debug log line.
 */
package com.ixtenix.ads.premiums;

import android.os.Handler;

import com.ixtenix.ads.adapters.FloaterAdapter;
import com.ixtenix.ads.events.BaseEventHandler;
import com.ixtenix.ads.events.FloaterEventHandler;
import com.ixtenix.ads.interfaces.O7LoadStatus;
import com.ixtenix.ads.managers.FloaterAdManager;
import com.ixtenix.ads.premiums.listeners.FloaterEvents;
import com.ixtenix.ads.utils.HandlerFactory;
import com.ixtenix.ads.utils.logging.O7AdsLogger;
import com.ixtenix.ads.utils.logging.O7AdsLoggerFactory;

public class FloaterEventsImpl implements FloaterEvents {

    /**
     * Tagged with the runtime class's simple name, so a subclass logs under its own name.
     */
    private O7AdsLogger mLogger = O7AdsLoggerFactory.getO7AdsLogger(getClass().getSimpleName());

    /**
     * Built by HandlerFactory.createUiHandler. Every event method posts its work here instead of
     * calling the event handler directly, so BaseEventHandler callbacks all run on this Handler's
     * thread.
     */
    private Handler uiHandler = HandlerFactory.createUiHandler();

    /**
     * The adapter and manager are captured as final so the Runnable can use them after this call
     * returns. floaterAdManager is dereferenced in the Runnable without a check, so a null manager
     * fails on the handler thread, not here.
     */
    @Override
    public void logAdLoaded(final FloaterAdapter adapter, final FloaterAdManager floaterAdManager) {
        uiHandler.post(new Runnable() {

            @Override
            public void run() {
                // Read on each run, so the handler current when the post executes gets the event,
                // even if it was replaced after logAdLoaded was called.
                final BaseEventHandler eventHandler = floaterAdManager.getEventHandler();
                if (eventHandler != null) {
                    // Here "success" only means a handler was found, not anything about the ad
                    // itself.
                    mLogger.debug("logAdLoaded success");
                    eventHandler.onAdLoadSuccessCalled(adapter);
                } else {
                    // The event is lost, not queued for a handler set later.
                    mLogger.debug("logAdLoaded fail");
                }
            }
        });
    }

    /**
     * Same dispatch as logAdLoaded, with the O7LoadStatus handed on unchanged to
     * onAdLoadFailCalled.
     */
    @Override
    public void logAdLoadFailed(final FloaterAdapter adapter, final FloaterAdManager floaterAdManager, final O7LoadStatus status) {
        uiHandler.post(new Runnable() {

            @Override
            public void run() {
                final BaseEventHandler eventHandler = floaterAdManager.getEventHandler();
                if (eventHandler != null) {
                    mLogger.debug("logAdLoadFailed success");
                    eventHandler.onAdLoadFailCalled(adapter, status);
                } else {
                    mLogger.debug("logAdLoadFailed fail");
                }
            }
        });
    }

    @Override
    public void logAdShown(final FloaterAdapter adapter, final FloaterAdManager floaterAdManager) {
        uiHandler.post(new Runnable() {

            @Override
            public void run() {
                final BaseEventHandler eventHandler = floaterAdManager.getEventHandler();
                if (eventHandler != null) {
                    mLogger.debug("logAdShown success");
                    eventHandler.onAdShowSuccessCalled(adapter);
                } else {
                    mLogger.debug("logAdShown fail");
                }
            }
        });
    }

    /**
     * Unlike a load failure, a show failure carries no status; only the adapter reaches
     * onAdShowFailCalled.
     */
    @Override
    public void logAdShowFailed(final FloaterAdapter adapter, final FloaterAdManager floaterAdManager) {
        uiHandler.post(new Runnable() {

            @Override
            public void run() {
                final BaseEventHandler eventHandler = floaterAdManager.getEventHandler();
                if (eventHandler != null) {
                    mLogger.debug("logAdShowFailed success");
                    eventHandler.onAdShowFailCalled(adapter);
                } else {
                    mLogger.debug("logAdShowFailed fail");
                }
            }
        });
    }

    /**
     * A click reported from a background thread is still delivered to onAdClickCalled on the
     * handler thread.
     */
    @Override
    public void logAdClicked(final FloaterAdapter adapter, final FloaterAdManager floaterAdManager) {
        uiHandler.post(new Runnable() {

            @Override
            public void run() {
                final BaseEventHandler eventHandler = floaterAdManager.getEventHandler();
                if (eventHandler != null) {
                    mLogger.debug("logAdClicked success");
                    eventHandler.onAdClickCalled(adapter);
                } else {
                    mLogger.debug("logAdClicked fail");
                }
            }
        });
    }

    /**
     * Posts run in order, so a fetch logged before a load result from the same thread also reaches
     * the handler first.
     */
    @Override
    public void logAdFetch(final FloaterAdapter adapter, final FloaterAdManager floaterAdManager) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                final BaseEventHandler eventHandler = floaterAdManager.getEventHandler();
                if (eventHandler != null) {
                    mLogger.debug("logAdFetch success");
                    eventHandler.fetchCalled(adapter);
                } else {
                    mLogger.debug("logAdFetch fail");
                }
            }
        });
    }

    @Override
    public void logWaterfallStarted(final FloaterAdapter adapter, final FloaterAdManager floaterAdManager) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                final BaseEventHandler eventHandler = floaterAdManager.getEventHandler();
                // The cast below assumes the manager's handler is a FloaterEventHandler. Any other
                // BaseEventHandler makes this Runnable throw ClassCastException on the handler
                // thread.
                if (eventHandler != null) {
                    mLogger.debug("logWaterfallStarted success");
                    ((FloaterEventHandler) eventHandler).waterfallStarted();
                } else {
                    mLogger.debug("logWaterfallStarted fail");
                }
            }
        });

    }

    /**
     * Goes to showCalled, a separate callback from the onAdShowSuccessCalled that logAdShown uses.
     */
    @Override
    public void logShowCalled(final FloaterAdapter adapter, final FloaterAdManager floaterAdManager) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                final BaseEventHandler eventHandler = floaterAdManager.getEventHandler();
                if (eventHandler != null) {
                    mLogger.debug("logShowCalled success");
                    eventHandler.showCalled(adapter);
                } else {
                    mLogger.debug("logShowCalled fail");
                }
            }
        });
    }

    /**
     * Posted like the others, so a timeout can reach the handler after a load result that was
     * posted earlier.
     */
    @Override
    public void logTimeoutCalled(final FloaterAdapter adapter, final FloaterAdManager floaterAdManager) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                final BaseEventHandler eventHandler = floaterAdManager.getEventHandler();
                if (eventHandler != null) {
                    mLogger.debug("logTimeoutCalled success");
                    eventHandler.timeoutCalled(adapter);
                } else {
                    mLogger.debug("logTimeoutCalled fail");
                }
            }
        });
    }

    /**
     * The rewarded flag reaches onAdClosedCalled as it was at call time.
     */
    @Override
    public void logAdClosed(final FloaterAdapter adapter, final FloaterAdManager floaterAdManager, final boolean rewarded) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                final BaseEventHandler eventHandler = floaterAdManager.getEventHandler();
                if (eventHandler != null) {
                    mLogger.debug("logAdClosed success");
                    eventHandler.onAdClosedCalled(adapter, rewarded);
                } else {
                    mLogger.debug("logAdClosed fail");
                }
            }
        });
    }

    /**
     * Takes no adapter. countryCode and position go straight to inContextAdRequest, which needs
     * the same FloaterEventHandler cast as logWaterfallStarted.
     */
    @Override
    public void logInContextAdRequest(final String countryCode, final String position, final FloaterAdManager floaterAdManager) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                final BaseEventHandler eventHandler = floaterAdManager.getEventHandler();
                if (eventHandler != null) {
                    mLogger.debug("logInContextAdRequest success");
                    ((FloaterEventHandler) eventHandler).inContextAdRequest(countryCode, position);
                } else {
                    mLogger.debug("logInContextAdRequest fail");
                }
            }
        });
    }


}
