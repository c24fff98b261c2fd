/*
 * Stand-in for Amazon Device Messaging (com.amazon.device.messaging.ADM, the ADM jar). It plays
 * the push service's part too: startRegister makes a local registration id and sends the app
 * the REGISTRATION broadcast; startUnregister sends the "unregistered" answer. Nothing leaves
 * the device.
 */
package com.amazon.device.messaging;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public class ADM {

    static final String ACTION_REGISTRATION = "com.amazon.device.messaging.intent.REGISTRATION";
    static final String ACTION_RECEIVE = "com.amazon.device.messaging.intent.RECEIVE";
    static final String EXTRA_REGISTRATION_ID = "registration_id";
    static final String EXTRA_UNREGISTERED = "unregistered";
    static final String EXTRA_ERROR = "error";

    private static final String PREFS = "com.amazon.device.messaging";

    private final Context context;

    public ADM(Context context) {
        this.context = context;
    }

    public void startRegister() {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String regId = prefs.getString("regId", null);
        if (regId == null) {
            regId = "standin-adm-" + UUID.randomUUID();
            prefs.edit().putString("regId", regId).commit();
        }
        context.sendBroadcast(new Intent(ACTION_REGISTRATION).setPackage(context.getPackageName())
                .putExtra(EXTRA_REGISTRATION_ID, regId));
    }

    public void startUnregister() {
        String regId = getRegistrationId();
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().remove("regId").commit();
        context.sendBroadcast(new Intent(ACTION_REGISTRATION).setPackage(context.getPackageName())
                .putExtra(EXTRA_UNREGISTERED, regId != null ? regId : ""));
    }

    public String getRegistrationId() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("regId", null);
    }
}
