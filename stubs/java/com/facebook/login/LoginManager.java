/*
 * Stand-in for the Facebook SDK's LoginManager. The log-in screen is a plain local sign-in: the
 * local user accepts (or, when a test's own call says so, cancels), and the result comes back
 * through the host activity's onActivityResult to the CallbackManager, as with the SDK's screen.
 * Accepting makes a token for the local user, valid for 60 days.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.CallbackManagerImpl;

import java.util.Collection;
import java.util.Date;
import java.util.UUID;

public class LoginManager {

	private static final long TOKEN_LIFETIME_MS = 60L * 24 * 60 * 60 * 1000;

	private static LoginManager instance;
	private static volatile boolean localUserCancels;

	public static synchronized LoginManager getInstance() {
		if (instance == null) {
			instance = new LoginManager();
		}
		return instance;
	}

	/** How the local user answers the next log-in screens: accept (default) or cancel. */
	public static void setLocalUserCancels(boolean cancels) {
		localUserCancels = cancels;
	}

	public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
		((CallbackManagerImpl) callbackManager).registerCallback(CallbackManagerImpl.LOGIN_REQUEST_CODE,
				new CallbackManagerImpl.Callback() {
					@Override
					public boolean onActivityResult(int resultCode, Intent data) {
						if (resultCode == Activity.RESULT_CANCELED) {
							callback.onCancel();
						} else if (resultCode == Activity.RESULT_OK && data != null) {
							AccessToken token = new AccessToken(UUID.randomUUID().toString(), "100001",
									new Date(System.currentTimeMillis() + TOKEN_LIFETIME_MS));
							AccessToken.setCurrentAccessToken(token);
							callback.onSuccess(new LoginResult());
						} else {
							callback.onError(new FacebookException("Unexpected log-in result " + resultCode));
						}
						return true;
					}
				});
	}

	/**
	 * The permissions are ignored here, unlike in the SDK, which asks the user for them.
	 */
	public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
		Intent data = null;
		int resultCode = Activity.RESULT_CANCELED;
		if (!localUserCancels) {
			data = new Intent();
			resultCode = Activity.RESULT_OK;
		}
		CallbackManagerImpl.deliverResult(activity, CallbackManagerImpl.LOGIN_REQUEST_CODE, resultCode, data);
	}

	public void logOut() {
		AccessToken.setCurrentAccessToken(null);
	}
}
