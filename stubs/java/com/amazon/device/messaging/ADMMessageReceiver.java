/*
 * Stand-in for ADM's receiver base (com.amazon.device.messaging.ADMMessageReceiver, the ADM jar):
 * hands each ADM broadcast to the app's message handler service named in the constructor.
 */
package com.amazon.device.messaging;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ADMMessageReceiver extends BroadcastReceiver {

    private final Class<?> handlerClass;

    public ADMMessageReceiver(Class<?> handlerClass) {
        this.handlerClass = handlerClass;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        Intent service = new Intent(intent);
        service.setClass(context, handlerClass);
        context.startService(service);
    }
}
