/*
 * Stand-in for Google Play services' GoogleApiAvailability: the stand-in services are part of the
 * program, so they are always available.
 */
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {

	private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

	public static GoogleApiAvailability getInstance() {
		return INSTANCE;
	}

	public int isGooglePlayServicesAvailable(Context context) {
		return context != null ? ConnectionResult.SUCCESS : ConnectionResult.SERVICE_MISSING;
	}
}
