/*
 * Event id and group pairs, index 0 the event id and index 1 the group id, in the form
 * EventTracker.logEvent(String[], String...) takes. The group decides logging: session, gc, bee7,
 * game-features and purchase are in EventTracker's permanent list, while "source" is logged only
 * when forced, in a debuggable build or when the grid response enables it.
 */
package com.ixtenix.funnetworks.tracker;

public interface EventTrackerCommonEvents {
    // session
    public static final String[] eventFirstRun = new String[] {
        "first-run", "session"
    };

    /**
     * Logged by startSession, with a "res" duration when a previous session is closed out and
     * without one on the first run; its session group also triggers an immediate send.
     */
    public static final String[] eventNewSession = new String[] {
        "new-session", "session"
    };

    // game config
    public static final String[] eventIap = new String[] {
        "iap", "gc"
    };

    // purchase
    public static final String[] eventReceipt = new String[] {
        "receipt", "purchase"
    };

    /**
     * Logged from EventTracker.onEvent with p1 "yes" or "no"; the purchase group makes each one
     * trigger a send.
     */
    public static final String[] eventVerification = new String[] {
        "verification", "purchase"
    };

    // game config
    public static final String[] eventClips = new String[] {
            "clips", "gc"
    };

    public static final String[] eventOffersInt = new String[] {
            "offers-int", "gc"
    };

    public static final String[] eventOffersExt = new String[] {
            "offers-ext", "gc"
    };

    public static final String[] eventAddonP = new String[] {
            "addon-p", "gc"
    };

    public static final String[] eventAddonD = new String[] {
            "addon-d", "gc"
    };

    public static final String[] eventAddonEU = new String[] {
            "addon-eu", "gc"
    };

    public static final String[] eventAddonR = new String[] {
            "addon-r", "gc"
    };

    public static final String[] eventAddonRF = new String[] {
            "addon-rf", "gc"
    };

    public static final String[] eventAddonL = new String[] {
            "addon-l", "gc"
    };

    public static final String[] eventAddonLF = new String[] {
            "addon-lf", "gc"
    };

    // game config
    public static final String[] eventAdjust = new String[] {
            "adjust", "gc"
    };

    // funnetworks
    public static final String[] eventExchangeRate = new String[] {
        "exchange-rate", "bee7"
    };
    
    // source
    public static final String[] eventUserSource = new String[] {
            "user_source", "source",
    };

    /**
     * game-features is in the permanent list, so these are always passed as enabled.
     */
    public static final String[] eventSharingEnabled = new String[] {
            "sharing-enabled", "game-features"
    };

    public static final String[] eventSharingQuestion = new String[] {
            "sharing-question", "game-features"
    };
}
