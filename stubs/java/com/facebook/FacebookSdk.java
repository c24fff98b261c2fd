/*
 * Stand-in for the Facebook SDK core (com.facebook.FacebookSdk): initialisation restores the access
 * token saved by an earlier log-in of the stand-in's local user, then calls back.
 */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

	public interface InitializeCallback {
		void onInitialized();
	}

	private static volatile Context applicationContext;

	private FacebookSdk() {
	}

	public static String getSdkVersion() {
		// A fixed value, not the SDK's version number.
		return "standin-4";
	}

	public static synchronized void sdkInitialize(Context context, InitializeCallback callback) {
		applicationContext = context.getApplicationContext();
		AccessToken.loadCurrentAccessToken(applicationContext);
		if (callback != null) {
			callback.onInitialized();
		}
	}

	static Context getApplicationContext() {
		return applicationContext;
	}
}
