/*
 * Stand-in for the VK SDK's VKSdk. Log-in is a plain local sign-in: the local user accepts (or, when
 * a test's own call says so, cancels); the answer comes back through the host activity's
 * onActivityResult, and onActivityResult makes the new token current (telling the token trackers)
 * before it calls back. The token of an earlier log-in is restored by customInitialize.
 */
package com.vk.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.vk.sdk.api.VKError;

import java.lang.reflect.Method;
import java.util.UUID;

public class VKSdk {

	public static final int VK_SDK_REQUEST_CODE = 0xf228;
	public static final String LOCAL_USER_ID = "200001";

	private static final String SDK_TOKEN_KEY = "VK_SDK_ACCESS_TOKEN_STANDIN";
	private static final String EXTRA_TOKEN = "extra-token-data";
	/** Lifetime of the local user's token in seconds: one day, as without the offline scope. */
	private static final int TOKEN_LIFETIME_S = 24 * 60 * 60;

	private static Context context;
	private static int appId;
	private static volatile boolean localUserCancels;

	/** How the local user answers the next log-in screens: accept (default) or cancel. */
	public static void setLocalUserCancels(boolean cancels) {
		localUserCancels = cancels;
	}

	/** Forgets the trackers, the current token and the cancel answer, as a new process starts (for tests). */
	public static synchronized void resetStandIn() {
		VKAccessToken.resetStandIn();
		localUserCancels = false;
		appId = 0;
	}

	public static synchronized void customInitialize(Context ctx, int vkAppId, String vkApiVersion) {
		if (vkAppId <= 0) {
			throw new RuntimeException("your_app_id is 0");
		}
		context = ctx.getApplicationContext();
		appId = vkAppId;
		VKAccessToken saved = VKAccessToken.tokenFromSharedPreferences(context, SDK_TOKEN_KEY);
		VKAccessToken.setCurrentQuietly(saved != null && !saved.isExpired() ? saved : null);
	}

	public static boolean isInitialized() {
		return appId > 0;
	}

	public static void login(final Activity activity, String... scope) {
		if (!isInitialized()) {
			throw new IllegalStateException("VKSdk is not initialized");
		}
		final int resultCode;
		final Intent data;
		if (localUserCancels) {
			resultCode = Activity.RESULT_CANCELED;
			data = null;
		} else {
			resultCode = Activity.RESULT_OK;
			data = new Intent().putExtra(EXTRA_TOKEN, new VKAccessToken(UUID.randomUUID().toString(),
					LOCAL_USER_ID, TOKEN_LIFETIME_S, System.currentTimeMillis()).serialize());
		}
		// VK opens its own log-in screen here; this stub skips it and posts the answer straight to
		// the activity's onActivityResult on the main thread.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				try {
					Method onActivityResult = Activity.class.getDeclaredMethod("onActivityResult", int.class,
							int.class, Intent.class);
					onActivityResult.setAccessible(true);
					onActivityResult.invoke(activity, VK_SDK_REQUEST_CODE, resultCode, data);
				} catch (Exception e) {
					throw new IllegalStateException("cannot deliver the log-in result to " + activity, e);
				}
			}
		});
	}

	/** Handles the log-in screen's result; false for any other request. */
	public static boolean onActivityResult(int requestCode, int resultCode, Intent data,
			VKCallback<VKAccessToken> callback) {
		if (requestCode != VK_SDK_REQUEST_CODE) {
			return false;
		}
		VKAccessToken token = resultCode == Activity.RESULT_OK && data != null
				? VKAccessToken.deserialize(data.getStringExtra(EXTRA_TOKEN)) : null;
		if (token == null) {
			callback.onError(new VKError(VKError.VK_CANCELED));
			return true;
		}
		token.saveTokenToSharedPreferences(context, SDK_TOKEN_KEY);
		VKAccessToken.replaceToken(token);
		callback.onResult(token);
		return true;
	}

	public static void logout() {
		if (context != null) {
			VKAccessToken.removeTokenAtKey(context, SDK_TOKEN_KEY);
		}
		VKAccessToken.replaceToken(null);
	}
}
