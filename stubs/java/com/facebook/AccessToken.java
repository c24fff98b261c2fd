/*
 * Stand-in for the Facebook SDK's AccessToken: the token of the stand-in's local user, kept as the
 * current token and saved in the app's preferences so it survives a restart.
 */
package com.facebook;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Date;

public final class AccessToken {

	private static final String PREFS = "com.facebook.AccessTokenManager.SharedPreferences";
	private static final String KEY_TOKEN = "token";
	private static final String KEY_USER_ID = "user_id";
	private static final String KEY_EXPIRES = "expires";

	private static volatile AccessToken current;

	private final String token;
	private final String userId;
	private final Date expires;

	public AccessToken(String token, String userId, Date expires) {
		this.token = token;
		this.userId = userId;
		this.expires = expires;
	}

	public static AccessToken getCurrentAccessToken() {
		return current;
	}

	/** Sets (or with null clears) the current token and its saved copy. */
	public static void setCurrentAccessToken(AccessToken token) {
		// Only the field and its saved copy change here; the SDK also broadcasts the new token to
		// its AccessTokenTracker listeners.
		current = token;
		Context context = FacebookSdk.getApplicationContext();
		if (context != null) {
			SharedPreferences.Editor editor = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
			if (token == null) {
				editor.clear();
			} else {
				editor.putString(KEY_TOKEN, token.token).putString(KEY_USER_ID, token.userId)
						.putLong(KEY_EXPIRES, token.expires.getTime());
			}
			editor.commit();
		}
	}

	static void loadCurrentAccessToken(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String token = prefs.getString(KEY_TOKEN, null);
		current = token == null ? null
				: new AccessToken(token, prefs.getString(KEY_USER_ID, ""),
						new Date(prefs.getLong(KEY_EXPIRES, 0)));
	}

	public String getUserId() {
		return userId;
	}

	public boolean isExpired() {
		return new Date().after(expires);
	}

	@Override
	public String toString() {
		return "{AccessToken userId:" + userId + " expires:" + expires + "}";
	}
}
