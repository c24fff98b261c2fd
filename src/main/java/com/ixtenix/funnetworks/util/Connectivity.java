package com.ixtenix.funnetworks.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * Connection quality checks.
 */
public final class Connectivity {

	/**
	 * Static checks only, so it has no instances.
	 */
	private Connectivity() {
	}

	/**
	 * True when connected over wifi, ethernet or a 3G-or-better mobile network; 2G (GPRS, EDGE,
	 * CDMA, 1xRTT, iDEN) counts as slow.
	 */
	public static boolean isConnectedFast(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager counts as no network.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return false;
		}
		// Any type other than mobile counts as fast, including types not named here.
		if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
			return true;
		}
		switch (info.getSubtype()) {
		case TelephonyManager.NETWORK_TYPE_GPRS:
		case TelephonyManager.NETWORK_TYPE_EDGE:
		case TelephonyManager.NETWORK_TYPE_CDMA:
		case TelephonyManager.NETWORK_TYPE_1xRTT:
		case TelephonyManager.NETWORK_TYPE_IDEN:
			return false;
		// Unknown or newer mobile subtypes count as fast.
		default:
			return true;
		}
	}
}
