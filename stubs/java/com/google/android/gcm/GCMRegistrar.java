/*
 * Stand-in for the GCM client library's registrar (com.google.android.gcm.GCMRegistrar, gcm.jar).
 * It plays the push service's part too: register makes a local registration id and sends the
 * app the REGISTRATION broadcast the service would send; unregister sends the "unregistered"
 * answer. Nothing leaves the device.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Unlike the GCM library, an empty or null sender list gives a MISSING_SENDER error broadcast
 * rather than an IllegalArgumentException, and getRegistrationId keeps the stored id across app
 * version changes.
 */
public final class GCMRegistrar {

    static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    static final String EXTRA_REGISTRATION_ID = "registration_id";
    static final String EXTRA_UNREGISTERED = "unregistered";
    static final String EXTRA_ERROR = "error";

    private static final String PREFS = "com.google.android.gcm";
    private static final String PROPERTY_REG_ID = "regId";

    private GCMRegistrar() {
    }

    public static void register(Context context, String... senderIds) {
        Intent answer = new Intent(ACTION_REGISTRATION).setPackage(context.getPackageName());
        if (senderIds == null || senderIds.length == 0) {
            answer.putExtra(EXTRA_ERROR, "MISSING_SENDER");
        } else {
            String regId = prefs(context).getString(PROPERTY_REG_ID, null);
            if (regId == null) {
                regId = "standin-" + UUID.randomUUID();
                // The id is stored at once here; in the GCM library it is stored only when the
                // registration answer is handled.
                prefs(context).edit().putString(PROPERTY_REG_ID, regId).commit();
            }
            answer.putExtra(EXTRA_REGISTRATION_ID, regId);
        }
        context.sendBroadcast(answer);
    }

    public static void unregister(Context context) {
        context.sendBroadcast(new Intent(ACTION_REGISTRATION).setPackage(context.getPackageName())
                .putExtra(EXTRA_UNREGISTERED, context.getPackageName()));
    }

    public static String getRegistrationId(Context context) {
        return prefs(context).getString(PROPERTY_REG_ID, "");
    }

    static void clearRegistrationId(Context context) {
        prefs(context).edit().remove(PROPERTY_REG_ID).commit();
    }

    static String getDefaultIntentServiceClassName(Context context) {
        return context.getPackageName() + ".GCMIntentService";
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
