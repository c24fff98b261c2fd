/*
 * Stand-in for the Facebook SDK's CallbackManagerImpl: callbacks by request code, and the request
 * codes of the stand-in's log-in and app invite screens.
 */
package com.facebook.internal;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.facebook.CallbackManager;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class CallbackManagerImpl implements CallbackManager {

	public static final int LOGIN_REQUEST_CODE = 64206;
	public static final int APP_INVITE_REQUEST_CODE = 64213;

	public interface Callback {
		boolean onActivityResult(int resultCode, Intent data);
	}

	private final Map<Integer, Callback> callbacks = new HashMap<Integer, Callback>();

	public void registerCallback(int requestCode, Callback callback) {
		if (callback == null) {
			throw new NullPointerException("callback");
		}
		callbacks.put(requestCode, callback);
	}

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		Callback callback = callbacks.get(requestCode);
		return callback != null && callback.onActivityResult(resultCode, data);
	}

	/**
	 * The stand-in's screens finish at once: their result goes, on the main thread, to the host
	 * activity's onActivityResult, as a finished SDK activity's result does.
	 */
	public static void deliverResult(final Activity activity, final int requestCode, final int resultCode,
			final Intent data) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				try {
					Method onActivityResult = Activity.class.getDeclaredMethod("onActivityResult", int.class,
							int.class, Intent.class);
					onActivityResult.setAccessible(true);
					onActivityResult.invoke(activity, requestCode, resultCode, data);
				} catch (Exception e) {
					throw new IllegalStateException("cannot deliver the result to " + activity, e);
				}
			}
		});
	}
}
