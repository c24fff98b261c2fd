/*
 * Stand-in for the Facebook SDK's AppInviteDialog: a plain dialog naming the app link, with Send and
 * Cancel. The answer comes back through the host activity's onActivityResult to the registered
 * callback, as with the SDK's screen.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.share.model.AppInviteContent;

public class AppInviteDialog {

	public static final class Result {
		private final Bundle data;

		public Result(Bundle data) {
			this.data = data;
		}

		public Bundle getData() {
			return data;
		}
	}

	private final Activity activity;

	public AppInviteDialog(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Always true in this stub; in the SDK the answer depends on whether the invite dialog can be
	 * shown on the device.
	 */
	public static boolean canShow() {
		return true;
	}

	public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Result> callback) {
		((CallbackManagerImpl) callbackManager).registerCallback(CallbackManagerImpl.APP_INVITE_REQUEST_CODE,
				new CallbackManagerImpl.Callback() {
					@Override
					public boolean onActivityResult(int resultCode, Intent data) {
						if (resultCode == Activity.RESULT_OK && data != null) {
							callback.onSuccess(new Result(data.getExtras()));
						} else if (resultCode == Activity.RESULT_CANCELED) {
							callback.onCancel();
						} else {
							callback.onError(new FacebookException("Unexpected invite result " + resultCode));
						}
						return true;
					}
				});
	}

	public void show(final AppInviteContent content) {
		new AlertDialog.Builder(activity)
				.setTitle("Invite friends")
				.setMessage(content.getApplinkUrl())
				.setPositiveButton("Send", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent data = new Intent().putExtra("didComplete", true)
								.putExtra("applinkUrl", content.getApplinkUrl());
						CallbackManagerImpl.deliverResult(activity, CallbackManagerImpl.APP_INVITE_REQUEST_CODE,
								Activity.RESULT_OK, data);
					}
				})
				.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						CallbackManagerImpl.deliverResult(activity, CallbackManagerImpl.APP_INVITE_REQUEST_CODE,
								Activity.RESULT_CANCELED, null);
					}
				})
				.setCancelable(false)
				.show();
	}
}
