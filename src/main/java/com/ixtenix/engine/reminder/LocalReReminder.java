/*
 * Keeps the last push message's extras as JSON and re-delivers them to PushHandler when the screen
 * is unlocked long after the message arrived. onMessage stores each message and its time.
 * onScreenUnlock clears the stored copy and resends it from a background thread after a delay, and
 * clearReminders closes a resend cycle. A resend cleared within the reaction window resets a
 * strike count, a slower one adds a strike, and resending stops once strikes reach the limit.
 */
package com.ixtenix.engine.reminder;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.ixtenix.funnetworks.push.PushHandler;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Map;

public class LocalReReminder {

    private static final String REREMINDER_PREFS = "reReminder";
    private static final String REREMINDER_PREFS_RESENT_TS = "reReminderResentTs";
    private static final String REREMINDER_PREFS_MESSAGE_TS = "reReminderMessageTs";
    private static final String REREMINDER_PREFS_MESSAGE_EXTRAS = "reReminderMessageExtras";
    private static final String REREMINDER_PREFS_IGNORE_STRIKE = "reReminderIgnoreStrike";

    /**
     * These are defaults only; getBeConfig reads overrides for them under lRR-u, lRR-i, lRR-r and
     * lRR-c.
     */
    private static final int UNLOCK_DELAY_MS = 1000; // delay after screen unlock, until GCM message is delivered
    private static final int IGNORED_DELAY_MINS = 60; // minutes since last GCM, after screen unlock which will re-deliver
    private static final int REACT_TIME_SEC = 60; // seconds after GCM re-deliver, when the notification is expected to be dismissed
    private static final int COUNT_IGNORE_LIMIT = 5; // number of times we can ignore an GCM nudge, we stop re-delivering after this

    public static void onScreenUnlock(final Context context) {

        try {

            final String extrasJson = getMessage(context);
            // Also stops once strikes reach the limit, 5 by default; only a quick clear in
            // clearReminders resets them.
            if (isBeDisabled(context) || extrasJson == null || getStrikes(context) >= getBeConfig(context, "lRR-c", COUNT_IGNORE_LIMIT)) {
                return;
            }

            // resend only if the stored gcm is older than the ignore delay
            if (System.currentTimeMillis() - getTs(context, REREMINDER_PREFS_MESSAGE_TS) > getBeConfig(context, "lRR-i", IGNORED_DELAY_MINS) * 60 * 1000) {

                // With the default 60 minutes the bound is 3,600,000 ms, so a message stored 61
                // minutes ago is resent. Clearing the copy first means a second unlock during the
                // delay finds nothing, while the local extrasJson still carries the payload.
                setMessage(context, null);

                new Thread() {
                    @Override
                    public void run() {
                        try {

                            Thread.sleep(getBeConfig(context, "lRR-u", UNLOCK_DELAY_MS));
                            // clearReminders and onMessage measure the reaction time against this
                            // stamp.
                            setTs(context, REREMINDER_PREFS_RESENT_TS, System.currentTimeMillis());

                            Intent extras = json2bundle(extrasJson);
                            // Every extra now arrives as a String, since the JSON round trip keeps
                            // only strings.
                            PushHandler.onMessage(context, extras);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                .start();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With the default 60 s window, clearing 30 s after a resend gives 30,000 <= 60,000 and resets
     * strikes to 0, while clearing 90 s after adds one strike. Nothing changes when no resend is
     * pending.
     */
    public static void clearReminders(Context context) {

        // if last gcm was resent, but was never dismissed
        if (getTs(context, REREMINDER_PREFS_RESENT_TS) != 0) {
            if (System.currentTimeMillis() - getTs(context, REREMINDER_PREFS_RESENT_TS) > getBeConfig(context, "lRR-r", REACT_TIME_SEC) * 1000) {
                setStrikes(context, getStrikes(context) + 1);
            } else {
                setStrikes(context, 0);
            }
        }

        setMessage(context, null);
        setTs(context, REREMINDER_PREFS_RESENT_TS, 0);
    }

    /**
     * A pending resend older than the window counts as ignored here too, but a quick one does not
     * reset strikes.
     */
    public static void onMessage(Context context, Intent extras) {

        // if last gcm was resent, but was never dismissed
        if (getTs(context, REREMINDER_PREFS_RESENT_TS) != 0) {
            if (System.currentTimeMillis() - getTs(context, REREMINDER_PREFS_RESENT_TS) > getBeConfig(context, "lRR-r", REACT_TIME_SEC) * 1000) {
                setStrikes(context, getStrikes(context) + 1);
            }
        }

        // any gcm was received
        setMessage(context, bundle2Json(extras.getExtras()));
        setTs(context, REREMINDER_PREFS_MESSAGE_TS, System.currentTimeMillis());
        setTs(context, REREMINDER_PREFS_RESENT_TS, 0);
    }

    private static void setTs(Context context, String prefsnName, long ts) {
        getPrefs(context).edit().putLong(prefsnName, ts).commit();
    }

    private static long getTs(Context context, String prefsnName) {
        return getPrefs(context).getLong(prefsnName, 0);
    }

    private static void setMessage(Context context, String extrasJson) {
        getPrefs(context).edit().putString(REREMINDER_PREFS_MESSAGE_EXTRAS, extrasJson).commit();
    }

    private static String getMessage(Context context) {
        return getPrefs(context).getString(REREMINDER_PREFS_MESSAGE_EXTRAS, null);
    }

    private static void setStrikes(Context context, int strikes) {
        getPrefs(context).edit().putInt(REREMINDER_PREFS_IGNORE_STRIKE, strikes).commit();
    }

    private static int getStrikes(Context context) {
        return getPrefs(context).getInt(REREMINDER_PREFS_IGNORE_STRIKE, 0);
    }

    /**
     * Values are stored through toString and nulls are dropped, so reminder=true comes back as the
     * string "true" and null extras are absent on re-delivery.
     */
    private static String bundle2Json(Bundle extras) {

        JsonObject extrasJson = new JsonObject();
        for (String key : extras.keySet()) {
            Object value = extras.get(key);
            if (value != null) {
                extrasJson.addProperty(key, value.toString());
            }
        }

        return extrasJson.toString();
    }

    private static Intent json2bundle(String json) {

        Intent data = new Intent();
        JsonObject extrasJson = new JsonParser().parse(json).getAsJsonObject();

        for (Map.Entry<String, JsonElement> entry : extrasJson.entrySet()) {
            data.putExtra(entry.getKey(), entry.getValue().getAsString());
        }

        return data;
    }

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(REREMINDER_PREFS, Context.MODE_PRIVATE);
    }

    private static boolean isBeDisabled(Context context) {
        return context.getSharedPreferences("prefs", Context.MODE_PRIVATE).getString("lRR-d", "false").equals("true");
    }

    /**
     * Overrides are stored as strings; a missing key yields the default, and a non-numeric one
     * makes parseInt throw.
     */
    private static int getBeConfig(Context context, String key, int defaulT) {
        return Integer.parseInt(context.getSharedPreferences("prefs", Context.MODE_PRIVATE).getString(key, defaulT+""));
    }
}
