package com.ixtenix.promo.news;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * News sessions: the app coming back after more than SESSION_TIMEOUT_MILLIS in the background (or
 * for the first time) starts a new one. The last pause time is kept in preferences, so it holds
 * across process restarts.
 */
public class NewsHelper {

    /**
     * 30 minutes, i.e. 1,800,000 ms.
     */
    public static final long SESSION_TIMEOUT_MILLIS = 30 * 60 * 1000;

    private static final String PREFS = "promoNewsSession";
    private static final String PREF_LAST_PAUSE = "lastPause";

    private final Context context;
    private boolean inSession;

    public NewsHelper(Context context) {
        this.context = context;
    }

    /** True when a new session starts; false while one is running or the pause was short. */
    public boolean startSession() {
        // A second start without endSession in between never counts as new.
        if (inSession) {
            return false;
        }
        inSession = true;
        // 0 means no pause was ever stored, so the first start after install is a new session.
        long lastPause = prefs().getLong(PREF_LAST_PAUSE, 0);
        // Compares wall-clock times: a pause of 1,900,000 ms is longer than 1,800,000 and starts a
        // new session. A change of the device clock shifts this.
        return lastPause == 0 || System.currentTimeMillis() - lastPause > SESSION_TIMEOUT_MILLIS;
    }

    public void endSession() {
        inSession = false;
        prefs().edit().putLong(PREF_LAST_PAUSE, System.currentTimeMillis()).apply();
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
