package com.torvidor.utils;

import android.util.Log;

/**
 * The SDK's log: debug lines only when the config's logSwitch turned it on; errors always.
 */
public class TSdkLogUtils {

    private static final String TAG = "TSdk";
    /**
     * Volatile so a switch set on one thread is seen on the others. Off until set.
     */
    private static volatile boolean logSwitch = false;

    public static void setLogSwitch(boolean on) {
        logSwitch = on;
    }

    public static void d(String message) {
        if (logSwitch) {
            // valueOf makes a null message log as "null".
            Log.d(TAG, String.valueOf(message));
        }
    }

    public static void e(String message) {
        Log.e(TAG, String.valueOf(message));
    }
}
