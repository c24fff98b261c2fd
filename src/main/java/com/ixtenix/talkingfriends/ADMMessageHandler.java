/*
 * Passes Amazon Device Messaging events to PushHandler. The nested receiver gets ADM's broadcasts
 * and hands them to this service, whose four callbacks each forward their value with the
 * application context.
 */
package com.ixtenix.talkingfriends;

import android.content.Intent;

import com.amazon.device.messaging.ADMMessageHandlerBase;
import com.amazon.device.messaging.ADMMessageReceiver;
import com.ixtenix.funnetworks.push.PushHandler;

/**
 * The app's ADM service: registration results and push messages go to PushHandler.
 */
public class ADMMessageHandler extends ADMMessageHandlerBase {

    /**
     * The manifest's ADM receiver; it hands ADM's broadcasts to this service.
     */
    public static class Receiver extends ADMMessageReceiver {
        public Receiver() {
            // Giving this class tells the base receiver which service to start for each broadcast
            // it gets.
            super(ADMMessageHandler.class);
        }
    }

    public ADMMessageHandler() {
        // The base service takes a name, and the class name is used.
        super(ADMMessageHandler.class.getName());
    }

    @Override
    protected void onRegistered(String registrationId) {
        PushHandler.onRegistered(getApplicationContext(), registrationId);
    }

    @Override
    protected void onUnregistered(String registrationId) {
        PushHandler.onUnregistered(getApplicationContext(), registrationId);
    }

    @Override
    protected void onRegistrationError(String errorId) {
        PushHandler.onError(getApplicationContext(), errorId);
    }

    @Override
    protected void onMessage(Intent intent) {
        PushHandler.onMessage(getApplicationContext(), intent);
    }
}
