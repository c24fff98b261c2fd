/*
 * Records analytics events through a BigQueryTracker and tracks app sessions in shared
 * preferences. Callers pass an event id, a group id and optional key/value string pairs. The pairs
 * become builder fields, and the built event goes to the tracker with a flag saying whether its
 * group may be logged. Events in the session and purchase groups also trigger an immediate send to
 * the backend. startSession reads the end timestamp that endSession writes, so a session's
 * duration is logged only after endSession has run. Billing results arrive through the event bus
 * until the main activity is destroyed.
 */
package com.ixtenix.funnetworks.tracker;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.util.Pair;

import com.ixtenix.ads.interfaces.O7EventLogger;
import com.ixtenix.funnetworks.analytics.bigquery.BigQueryEvent;
import com.ixtenix.funnetworks.analytics.bigquery.BigQueryTracker;
import com.ixtenix.funnetworks.util.NonObfuscatable;
import com.ixtenix.funnetworks.util.Util;
import com.ixtenix.talkingfriends.event.CommonEvents;
import com.ixtenix.talkingfriends.event.EventBus;
import com.ixtenix.talkingfriends.event.EventListener;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

public class EventTracker implements NonObfuscatable, EventListener, O7EventLogger {
    private final Activity activity;
    private final BigQueryTracker tracker;
    /**
     * When false, receipt data from BILLING_RECEIPT_DATA is not logged; verification results still
     * are.
     */
    private boolean logPurchaseReceipt = true;

    public static final String PREFS_EVENT_TRACKER_KEY = "prefsEventTrackerKey";
    private static final String PREFS_SESSION_START_KEY = "prefsSessionStartKey";
    private static final String PREFS_SESSION_END_KEY = "prefsSessionEndKey";
    /**
     * Session counter that startSession increments each time it closes out a previous session; it
     * starts from 0 when absent.
     */
    public static final String PREFS_SESSION_ID_KEY = "prefsSessionIdKey";

    // groups that are always logged
    private static final String[] permanentEvents = {"session", "gc", "bee7", "game-features", "button-click",
            "purchase", "minigame-start"};

    /**
     * Registers for billing and destroy events on the shared EventBus, then initializes the
     * tracker; a NullPointerException from init is rethrown as a RuntimeException carrying a
     * reinstall message.
     */
    public EventTracker(Activity activity, BigQueryTracker tracker) {
        this.activity = activity;
        this.tracker = tracker;

        EventBus.getInstance().addListener(CommonEvents.BILLING_VERIFY_IAP_RESULT, this);
        EventBus.getInstance().addListener(CommonEvents.BILLING_RECEIPT_DATA, this);
        EventBus.getInstance().addListener(CommonEvents.MAIN_ACTIVITY_ON_DESTROY, this);

        try {
            tracker.init();
        } catch (NullPointerException e) {
            throw new RuntimeException("Bad install, user asked to reinstall. Possible missing native libs.");
        }
    }

    public EventTracker(Activity activity) {
        this(activity, new BigQueryTracker(activity));
    }
    
    /**
     * Log event, will automatically determine whether to log it or not.
     *
     * @param event
     * @param params
     */
    public void logEvent(String[] event, String... params) {
        // Expects a pair such as those in EventTrackerCommonEvents: index 0 is the event id and
        // index 1 the group id; a shorter array throws ArrayIndexOutOfBoundsException.
        logEvent(event[0], event[1], params);
    }

    /**
     * Log event, will automatically determine whether to log it or not.
     *
     * @param eventId
     * @param groupId
     * @param params
     */
    public void logEvent(String eventId, String groupId, String... params) {
        // Not forced, so isGroupIdEnabled decides the flag passed to the tracker.
        logEvent(eventId, groupId, false, params);
    }

    /**
     * Log event.
     *
     * @param eventId
     * @param groupId
     * @param force
     * @param params
     */
    public void logEvent(String eventId, String groupId, boolean force, String... params) {
        BigQueryEvent.Builder builder = new BigQueryEvent.Builder(groupId, eventId);

        // first get linked time
        if (params != null && params.length%2 == 0) {
            for (int i = 0; i < params.length/2; i++) {
                if (params[i*2].equals("res")) {
                    builder.setElapsedTime(Long.valueOf(params[i*2+1]));
                }
            }
        }

        // rest other parameters
        if (params != null && params.length%2 == 0) {
            for (int i = 0; i < params.length/2; i++) {
                if (params[i*2].equals("p1")) {
                    builder.setP1(params[i*2+1]);
                } else if (params[i*2].equals("p2")) {
                    builder.setP2(params[i*2+1]);
                } else if (params[i*2].equals("p3")) {
                    builder.setP3(Long.parseLong(params[i*2+1]));
                } else if (params[i*2].equals("p4")) {
                    builder.setP4(Long.parseLong(params[i*2+1]));
                } else if (params[i*2].equals("p5")) {
                    builder.setP5(params[i*2+1]);
                } else if (params[i*2].equals("data")) {
                    builder.setCustomData(params[i*2+1]);
                }
            }
        }

        logEvent(builder.build(activity), force);
    }

    /**
     * Log event, will automatically determine whether to log it or not.
     *
     * @param bqe
     */
    public void logEvent(BigQueryEvent bqe) {
        logEvent(bqe, false);
    }

    /**
     * Log event.
     *
     * @param bqe
     * @param force
     */
    public void logEvent(BigQueryEvent bqe, boolean force) {
        String groupId = bqe.getGroupID();
        // The second argument is true when forced or when the group passes isGroupIdEnabled.
        tracker.addEvent(bqe, force || isGroupIdEnabled(groupId));
        
        // publish events
        if (groupId.equals("session") || groupId.equals("purchase")) {
            publishEvents(true, true);
        }
    }

    public void startSession() {
        SharedPreferences p = activity.getSharedPreferences(PREFS_EVENT_TRACKER_KEY, Context.MODE_PRIVATE);

        // A value stored under this key with another type makes getLong throw ClassCastException;
        // removing it lets the reads below fall back to -1.
        try {
            p.getLong(PREFS_SESSION_START_KEY, -1); // check if exist and is in correct type
        } catch (ClassCastException e) {
            p.edit().remove(PREFS_SESSION_START_KEY).commit();
        }
        try {
            p.getLong(PREFS_SESSION_END_KEY, -1);
        } catch (ClassCastException e) {
            p.edit().remove(PREFS_SESSION_END_KEY).commit();
        }

        long sessionStart = p.getLong(PREFS_SESSION_START_KEY, -1);
        long sessionEnd = p.getLong(PREFS_SESSION_END_KEY, -1);

        long sessionNow = System.currentTimeMillis();
        // A previous session counts as finished when both timestamps exist, the end is after the
        // start, and more than 180000 ms (3 minutes) have passed since the end. Example: start
        // 1000, end 61000, now 250000 > 241000, so a duration of 60000 ms is logged and the start
        // moves to 250000. Within 3 minutes nothing is written, so the old start stays and the
        // session continues.
        if (sessionStart != -1 && sessionEnd != -1 && sessionNow > sessionEnd + 180000L && sessionEnd > sessionStart) {
            // there was previous session, log event for it
            long sessionDuration = sessionEnd - sessionStart;
            logEvent(EventTrackerCommonEvents.eventNewSession[0], EventTrackerCommonEvents.eventNewSession[1], "res", String.valueOf(sessionDuration));

            // increment session id
            int sessionId = p.getInt(PREFS_SESSION_ID_KEY, 0);
            SharedPreferences.Editor edit = p.edit();
            edit.putLong(PREFS_SESSION_START_KEY, sessionNow);
            edit.putInt(PREFS_SESSION_ID_KEY, sessionId + 1);
            edit.commit();
            // Listeners hear of the new session only after the incremented id has been committed.
            EventBus.getInstance().fireEvent(CommonEvents.NEW_SESSION);
        } else if (sessionStart == -1 && sessionEnd == -1) {
            // doesn't exists, log event without duration
            logEvent(EventTrackerCommonEvents.eventNewSession[0], EventTrackerCommonEvents.eventNewSession[1]);
        }

        // A start is written whenever none was stored: on the first run, and when only an end
        // existed, in which case no event was logged above.
        if (sessionStart == -1) {
            SharedPreferences.Editor edit = p.edit();
            edit.putLong(PREFS_SESSION_START_KEY, sessionNow);
            edit.commit();
        }
    }

    public void endSession() {
        SharedPreferences p = activity.getSharedPreferences(PREFS_EVENT_TRACKER_KEY, Context.MODE_PRIVATE);
        // Only the end is written; the next startSession compares it with the stored start.
        p.edit().putLong(PREFS_SESSION_END_KEY, System.currentTimeMillis()).commit();
    }

    /**
     * Publish events.
     */
    public void publishEvents() {
        // Passes false for forceNotEnough and true for forceNoGrid, whereas logEvent passes true
        // for both.
        publishEvents(false, true);
    }

    /**
     * Publish events.
     */
    public void publishEvents(boolean forceNotEnough, boolean forceNoGrid) {
        tracker.sendEventsToBackend(forceNotEnough, forceNoGrid);
    }

    /**
     * Checks in order: a debuggable build enables every group, then the permanentEvents list, then
     * activeEventGroups from the grid response read under "jsonResponse". A null response, a null
     * list or an IOException yields false.
     */
    private boolean isGroupIdEnabled(String groupId) {
        // for debug build return true always
        if ((activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            return true;
        }

        // check for permanent logged events
        if (Arrays.asList(permanentEvents).contains(groupId)) {
            return true;
        }

        // check if on grid active events group list
        try {
            GridResponse gridResponse = Util.JSONToObj(activity, "jsonResponse", GridResponse.class);
            if (gridResponse != null && gridResponse.activeEventGroups != null && gridResponse.activeEventGroups.contains(groupId)) {
                return true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return false;
    }

    public void setLogPurchaseReceipt(boolean logPurchaseReceipt) {
        this.logPurchaseReceipt = logPurchaseReceipt;
    }

    @Override
    public void onEvent(int type, Object data) {
        if (type == CommonEvents.BILLING_VERIFY_IAP_RESULT) {
            // data must be a Boolean and is logged as p1 "yes" or "no"; as a purchase-group event
            // it also triggers a send.
            logEvent(EventTrackerCommonEvents.eventVerification, "p1", ((Boolean) data) ? "yes" : "no");
        } else if (type == CommonEvents.BILLING_RECEIPT_DATA && logPurchaseReceipt) {
            // data must be a Pair of strings: first goes to p2 and second to the data field.
            Pair<String, String> receipt = (Pair<String, String>) data;
            logEvent(EventTrackerCommonEvents.eventReceipt, "p2", receipt.first, "data", receipt.second);
        } else if (type == CommonEvents.MAIN_ACTIVITY_ON_DESTROY) {
            // the activity is destroyed: the next one makes its own tracker
            EventBus.getInstance().removeListener(CommonEvents.BILLING_VERIFY_IAP_RESULT, this);
            EventBus.getInstance().removeListener(CommonEvents.BILLING_RECEIPT_DATA, this);
            EventBus.getInstance().removeListener(CommonEvents.MAIN_ACTIVITY_ON_DESTROY, this);
        }
    }

    public BigQueryTracker getBQTracker() {
        return tracker;
    }

    /**
     * Only activeEventGroups is read, in isGroupIdEnabled; toString prints reportingId alone.
     */
    public static class GridResponse implements NonObfuscatable {
        public List<String> activeEventGroups;
        public String reportingId;

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("(\n").append("  reportingId = " + reportingId).append("\n").append(")");
            return sb.toString();
        }
    }
}
