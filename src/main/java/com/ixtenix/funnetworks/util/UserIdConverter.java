/*
 * Turns a device identifier into a URL-safe Base64 user id. It inserts generated printable
 * characters at table positions, reverses the bytes, XORs a prefix with a second table and encodes
 * the result. The seed choice decides whether the inserted characters repeat between calls.
 */
package com.ixtenix.funnetworks.util;

import android.content.Context;
import android.os.Build;
import android.util.Base64;

import java.util.Random;

public class UserIdConverter {

	private static int[] uidInsertPositions = new int[] {};
	private static int[] uidXor = new int[] {};

	public static String udidToUid(String udid, Context context) {
		StringBuilder sb = new StringBuilder(udid);
		char c;
		Random r;

		int version = 0;
		try {
			version = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0).targetSdkVersion;
		} catch(Exception ex) {
		}
		// The seeded path is taken when the phone-state permission is missing, or when both target
		// and device SDK are 23 or higher. If reading the target SDK failed, version stays 0 and
		// only the permission decides.
		if (!Util.hasReadPhoneStatePermission(context)
            || (version >= 23 && Build.VERSION.SDK_INT >= 23)) {
			try {
				String mud = Util.obtainMarshmallowUDID(context).substring(0, 8);
				// Eight hex digits always fit a long, so the same device id gives the same seed
				// and the same inserted characters.
				long seed = Long.parseLong(mud,16);
				r = new Random(seed);
			} catch (Exception e) {
				e.printStackTrace();
				r = new Random(12345678); // fixed fallback seed
			}
		}
		else{
			r = new Random();
		}

		// insert random characters
		for (int i = uidInsertPositions.length - 1; i >= 0; --i) {
			// nextInt(94) yields 0..93, so each character falls in 33..126, the printable ASCII
			// range.
			c = (char) (33 + r.nextInt(126 - 33 + 1));
			if (uidInsertPositions[i] <= sb.length()) {
				sb.insert(uidInsertPositions[i], c);
			}
		}

		try {
			// reverse characters
			byte[] ba = sb.toString().getBytes("ISO-8859-1");
			byte b;
			for (int i = 0; i < ba.length / 2; i++) {
				b = ba[i];
				ba[i] = ba[ba.length - i - 1];
				ba[ba.length - i - 1] = b;
			}
			// xor
			for (int i = 0; i < ba.length; i++) {
				if (i >= uidXor.length) {
					break;
				}
				ba[i] = (byte) (ba[i] ^ uidXor[i]);
			}

			udid = Base64.encodeToString(ba, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
		} catch (Exception ex) {
		}

		// udid is reassigned only when encoding succeeds, so on any exception the input is
		// returned unchanged.
		return udid;
	}
}
