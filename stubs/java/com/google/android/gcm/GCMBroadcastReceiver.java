/*
 * Stand-in for the GCM client library's receiver (com.google.android.gcm.GCMBroadcastReceiver,
 * gcm.jar): hands each GCM broadcast to the app's GCMIntentService.
 */
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        Intent service = new Intent(intent);
        service.setClassName(context, getGCMIntentServiceClassName(context));
        // No wake lock is held here, unlike the library.
        context.startService(service);
    }

    protected String getGCMIntentServiceClassName(Context context) {
        return GCMRegistrar.getDefaultIntentServiceClassName(context);
    }
}
