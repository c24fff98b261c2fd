/*
 * Writes one debug line for each of the seven activity lifecycle callbacks, such as "MainActivity
 * resumed", naming the activity by its simple class name under this class's tag. All callbacks go
 * through the single log helper, so changing its wording changes every message. Nothing is stored,
 * and the calls arrive only once the callbacks are registered with the Application.
 */
package com.ixtenix.funnetworks.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Logs each activity's lifecycle calls.
 */
public class ActivityLifecycleLogger implements Application.ActivityLifecycleCallbacks {

	private static final String TAG = ActivityLifecycleLogger.class.getSimpleName();

	private static void log(Activity activity, String call) {
		Logger.debug(TAG, activity.getClass().getSimpleName() + " " + call);
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		log(activity, "created");
	}

	@Override
	public void onActivityStarted(Activity activity) {
		log(activity, "started");
	}

	@Override
	public void onActivityResumed(Activity activity) {
		log(activity, "resumed");
	}

	@Override
	public void onActivityPaused(Activity activity) {
		log(activity, "paused");
	}

	@Override
	public void onActivityStopped(Activity activity) {
		log(activity, "stopped");
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
		log(activity, "saving state");
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
		log(activity, "destroyed");
	}
}
