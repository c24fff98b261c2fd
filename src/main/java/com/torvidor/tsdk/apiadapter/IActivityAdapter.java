/*
 * Lets a channel react to the app starting and to each lifecycle step of the host activity.
 * onApplicationInit gets a Context, not an activity. onNewIntent comes in two overloads, with and
 * without the activity. onConfigurationChanged takes the configuration before the activity.
 */
package com.torvidor.tsdk.apiadapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

/**
 * Channel hooks for the application start and the host activity's lifecycle.
 */
public interface IActivityAdapter {
    void onApplicationInit(Context context);

    void onCreate(Activity activity);

    void onDestroy(Activity activity);

    void onStart(Activity activity);

    void onStop(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onRestart(Activity activity);

    void onNewIntent(Intent intent);

    void onNewIntent(Activity activity, Intent intent);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void onConfigurationChanged(Configuration newConfig, Activity activity);
}
