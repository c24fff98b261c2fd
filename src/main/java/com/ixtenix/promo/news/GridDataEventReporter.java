package com.ixtenix.promo.news;

import android.content.Context;
import android.os.SystemClock;

import com.ixtenix.funnetworks.analytics.bigquery.BigQueryEvent;
import com.ixtenix.funnetworks.analytics.bigquery.BigQueryTracker;
import com.ixtenix.funnetworks.util.Logger;

/**
 * Logs to BigQuery how the grid data reaches the news and how the sessions around it go: time
 * from start to the first scene and to the grid data, session lengths and new sessions.
 */
public class GridDataEventReporter {

    private static final String TAG = "GridDataEventReporter";

    /** The BigQuery event group of the promo news (the grid's BQ_EVENT_GID_PROMO_NEWS). */
    public static final String GROUP_ID = "promo-news";

    private BigQueryTracker bigQueryTracker;
    private Context context;
    private long initTime;
    private long resumeTime;

    public void setBigQueryTracker(BigQueryTracker bigQueryTracker) {
        this.bigQueryTracker = bigQueryTracker;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Both start at init, so a pause before any resume measures the session from init.
     */
    public void init() {
        initTime = SystemClock.elapsedRealtime();
        resumeTime = initTime;
    }

    public void onFirstSceneInit() {
        // elapsedRealtime keeps counting in deep sleep and ignores changes of the wall clock.
        log("first-scene-init", null, SystemClock.elapsedRealtime() - initTime);
    }

    public void onAppResume() {
        resumeTime = SystemClock.elapsedRealtime();
    }

    public void onAppPause(boolean forceClose) {
        // The length of the session since the last resume, or since init when there was none.
        log(forceClose ? "session-force-close" : "session-pause", null, SystemClock.elapsedRealtime() - resumeTime);
    }

    public void onNewSession() {
        log("new-session", null, null);
    }

    public void onGridDataLoaded(Long gridTimestamp) {
        // p2 is the grid timestamp as text, null when the grid had none. The time is always
        // counted from init, including on later loads.
        log("grid-data-loaded", gridTimestamp == null ? null : gridTimestamp.toString(),
                SystemClock.elapsedRealtime() - initTime);
    }

    public void onGridDataError(Exception e) {
        log("grid-data-error", String.valueOf(e), null);
    }

    private void log(String eventId, String p2, Long elapsed) {
        Logger.debug(TAG, eventId + " " + p2 + " " + elapsed);
        // Without a tracker or context only the debug line is written; the event is dropped, not
        // kept for later.
        if (bigQueryTracker == null || context == null) {
            return;
        }
        try {
            bigQueryTracker.addEvent(new BigQueryEvent.Builder(GROUP_ID, eventId).setP2(p2)
                    .setElapsedTime(elapsed).build(context));
        } catch (RuntimeException e) {
            Logger.debug(TAG, "Can't log " + eventId, e);
        }
    }
}
