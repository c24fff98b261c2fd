/*
 * Stand-in for the VK SDK's VKAccessToken: the local user's token, saved in the app's preferences
 * under a key the app chooses, and the current token, whose changes reach the trackers.
 */
package com.vk.sdk;

import android.content.Context;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps only the access token, user id, lifetime and creation time, while the VK SDK's token also
 * holds fields such as the secret and email.
 */
public class VKAccessToken {

	private static final List<VKAccessTokenTracker> trackers = new ArrayList<VKAccessTokenTracker>();
	private static VKAccessToken current;

	public final String accessToken;
	public final String userId;
	/** Lifetime in seconds; 0 means the token does not expire. */
	public final int expiresIn;
	public final long created;

	public VKAccessToken(String accessToken, String userId, int expiresIn, long created) {
		this.accessToken = accessToken;
		this.userId = userId;
		this.expiresIn = expiresIn;
		this.created = created;
	}

	public boolean isExpired() {
		return expiresIn > 0 && expiresIn * 1000L + created < System.currentTimeMillis();
	}

	/** As the token's "key=value" form, as the SDK stores it. */
	String serialize() {
		return "access_token=" + accessToken + "&user_id=" + userId + "&expires_in=" + expiresIn + "&created=" + created;
	}

	static VKAccessToken deserialize(String value) {
		if (value == null) {
			return null;
		}
		String token = null;
		String user = null;
		int expiresIn = 0;
		long created = 0;
		for (String pair : value.split("&")) {
			String[] kv = pair.split("=", 2);
			if (kv.length < 2) {
				continue;
			}
			if (kv[0].equals("access_token")) {
				token = kv[1];
			} else if (kv[0].equals("user_id")) {
				user = kv[1];
			} else if (kv[0].equals("expires_in")) {
				expiresIn = Integer.parseInt(kv[1]);
			} else if (kv[0].equals("created")) {
				created = Long.parseLong(kv[1]);
			}
		}
		return token == null ? null : new VKAccessToken(token, user, expiresIn, created);
	}

	public void saveTokenToSharedPreferences(Context context, String tokenKey) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString(tokenKey, serialize()).commit();
	}

	public static VKAccessToken tokenFromSharedPreferences(Context context, String key) {
		return deserialize(PreferenceManager.getDefaultSharedPreferences(context).getString(key, null));
	}

	public static void removeTokenAtKey(Context context, String key) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().remove(key).commit();
	}

	public static synchronized VKAccessToken currentToken() {
		return current;
	}

	/** Makes the token current (null: none) and tells every tracker. */
	static void replaceToken(VKAccessToken token) {
		VKAccessToken old;
		List<VKAccessTokenTracker> copy;
		synchronized (VKAccessToken.class) {
			old = current;
			if (old == token) {
				return;
			}
			current = token;
			copy = new ArrayList<VKAccessTokenTracker>(trackers);
		}
		for (VKAccessTokenTracker tracker : copy) {
			tracker.onVKAccessTokenChanged(old, token);
		}
	}

	static synchronized void setCurrentQuietly(VKAccessToken token) {
		current = token;
	}

	/**
	 * Not a VK SDK member: it clears the trackers and the current token so that a test starts
	 * fresh.
	 */
	static synchronized void resetStandIn() {
		trackers.clear();
		current = null;
	}

	static synchronized void addTracker(VKAccessTokenTracker tracker) {
		if (!trackers.contains(tracker)) {
			trackers.add(tracker);
		}
	}

	@Override
	public String toString() {
		return "VKAccessToken{userId=" + userId + "}";
	}
}
