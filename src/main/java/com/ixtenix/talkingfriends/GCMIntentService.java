/*
 * Passes Google Cloud Messaging events to PushHandler: registration, unregistration, errors and
 * incoming messages each forward the context and value they arrive with, unchanged.
 */
package com.ixtenix.talkingfriends;

import android.content.Context;
import android.content.Intent;

import com.google.android.gcm.GCMBaseIntentService;
import com.ixtenix.funnetworks.push.PushHandler;

/**
 * The app's GCM service: registration results and push messages go to PushHandler.
 */
public class GCMIntentService extends GCMBaseIntentService {

    public GCMIntentService() {
        // The base service registers for messages from this sender id.
        super("YOUR_GCM_SENDER_ID");
    }

    @Override
    protected void onRegistered(Context context, String registrationId) {
        PushHandler.onRegistered(context, registrationId);
    }

    @Override
    protected void onUnregistered(Context context, String registrationId) {
        PushHandler.onUnregistered(context, registrationId);
    }

    @Override
    protected void onError(Context context, String errorId) {
        PushHandler.onError(context, errorId);
    }

    @Override
    protected void onMessage(Context context, Intent intent) {
        // The whole intent is passed on, so PushHandler reads the message's extras itself.
        PushHandler.onMessage(context, intent);
    }
}
