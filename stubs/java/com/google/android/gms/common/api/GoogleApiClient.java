/*
 * Stand-in for Google Play services' GoogleApiClient. Connecting signs in the plain local user of
 * this stand-in (see Games.Players) and reports onConnected on the main thread; a client that was
 * told the sign-in is unavailable (setSignInAvailable(false)) reports SIGN_IN_REQUIRED instead.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.google.android.gms.common.ConnectionResult;

public class GoogleApiClient {

	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	/** Whether the local sign-in succeeds; a test's own call may turn it off. */
	private static volatile boolean signInAvailable = true;

	public static void setSignInAvailable(boolean available) {
		signInAvailable = available;
	}

	public static class Builder {
		private final Context context;
		private ConnectionCallbacks callbacks;
		private OnConnectionFailedListener failedListener;

		public Builder(Context context) {
			this.context = context.getApplicationContext();
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
			this.callbacks = callbacks;
			return this;
		}

		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			this.failedListener = listener;
			return this;
		}

		public GoogleApiClient build() {
			// No addApi is needed here; Play services' build throws without one.
			return new GoogleApiClient(new Handler(context.getMainLooper()), callbacks, failedListener);
		}
	}

	private final ConnectionCallbacks callbacks;
	private final OnConnectionFailedListener failedListener;
	private final Handler handler;
	private volatile boolean connected;
	private volatile boolean connecting;

	GoogleApiClient(Handler handler, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
		this.handler = handler;
		this.callbacks = callbacks;
		this.failedListener = failedListener;
	}

	public void connect() {
		if (connected || connecting) {
			return;
		}
		connecting = true;
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (!connecting) {
					return;
				}
				connecting = false;
				if (signInAvailable) {
					connected = true;
					if (callbacks != null) {
						callbacks.onConnected(null);
					}
				} else if (failedListener != null) {
					// This result has no resolution to start, unlike Play services.
					failedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED));
				}
			}
		});
	}

	public void disconnect() {
		connecting = false;
		connected = false;
	}

	public boolean isConnected() {
		return connected;
	}
}
