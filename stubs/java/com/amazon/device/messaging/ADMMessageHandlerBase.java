/*
 * Stand-in for ADM's handler base (com.amazon.device.messaging.ADMMessageHandlerBase, the ADM jar):
 * turns the ADM broadcasts into onRegistered / onUnregistered / onRegistrationError / onMessage
 * calls, on the service's worker thread.
 */
package com.amazon.device.messaging;

import android.app.IntentService;
import android.content.Intent;

public abstract class ADMMessageHandlerBase extends IntentService {

    protected ADMMessageHandlerBase(String className) {
        super(className);
    }

    @Override
    protected final void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        if (ADM.ACTION_REGISTRATION.equals(intent.getAction())) {
            String regId = intent.getStringExtra(ADM.EXTRA_REGISTRATION_ID);
            String unregistered = intent.getStringExtra(ADM.EXTRA_UNREGISTERED);
            if (regId != null) {
                onRegistered(regId);
            } else if (unregistered != null) {
                onUnregistered(unregistered);
            } else {
                onRegistrationError(intent.getStringExtra(ADM.EXTRA_ERROR));
            }
        } else if (ADM.ACTION_RECEIVE.equals(intent.getAction())) {
            onMessage(intent);
        }
    }

    protected abstract void onMessage(Intent intent);

    protected abstract void onRegistrationError(String errorId);

    protected abstract void onRegistered(String registrationId);

    protected abstract void onUnregistered(String registrationId);
}
