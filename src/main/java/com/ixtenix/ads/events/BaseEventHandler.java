package com.ixtenix.ads.events;

import com.ixtenix.ads.adapters.BaseAdapter;
import com.ixtenix.ads.events.enums.O7EventType;
import com.ixtenix.ads.interfaces.O7EventLogger;
import com.ixtenix.ads.interfaces.O7LoadStatus;
import com.ixtenix.ads.utils.logging.O7AdsLogger;
import com.ixtenix.ads.utils.logging.O7AdsLoggerFactory;

/**
 * Turns an adapter's calls and results into logged events; one subclass per ad type.
 */
public abstract class BaseEventHandler {

    private final O7EventLogger mEventLogger;
    /**
     * Created with this, so log lines carry the subclass that wrote them.
     */
    private final O7AdsLogger mLogger = O7AdsLoggerFactory.getO7AdsLogger(this);

    public BaseEventHandler(O7EventLogger eventLogger) {
        mEventLogger = eventLogger;
    }

    public O7EventLogger getEventLogger() {
        return mEventLogger;
    }

    /**
     * Sends the event to the logger as id, group and key/value pairs; without a logger it is only
     * written to the log.
     */
    public void logEvent(O7EventType type, O7EventParams params, O7EventLogger eventLogger) {
        // Written even when the event is also sent on to a logger.
        mLogger.debug("event " + type.getID() + "/" + type.getGID() + " " + params);
        // The logger comes from the caller, not from mEventLogger; with null the event goes only
        // to the debug log.
        if (eventLogger != null) {
            // toArray alternates key and value, which is the order O7EventLogger takes them in.
            eventLogger.logEvent(type.getID(), type.getGID(), params.toArray());
        }
    }

    /**
     * There is one hook per adapter step. getWaterfall gives this handler to every adapter it
     * returns, and a subclass builds its type's events from these calls.
     */
    public abstract void fetchCalled(BaseAdapter adapter);

    public abstract void showCalled(BaseAdapter adapter);

    public abstract void timeoutCalled(BaseAdapter adapter);

    public abstract void onAdLoadSuccessCalled(BaseAdapter adapter);

    public abstract void onAdLoadFailCalled(BaseAdapter adapter, O7LoadStatus failReason);

    public abstract void onAdShowSuccessCalled(BaseAdapter adapter);

    public abstract void onAdShowFailCalled(BaseAdapter adapter);

    public abstract void onAdClickCalled(BaseAdapter adapter);

    public abstract void onAdClosedCalled(BaseAdapter adapter, boolean isReward);

    public abstract void onVpaidFailedCalled(BaseAdapter adapter);
}
