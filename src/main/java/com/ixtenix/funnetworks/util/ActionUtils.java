package com.ixtenix.funnetworks.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.util.ArrayList;

/**
 * Turns the library's links and mails into intents: web, store and app links open in the app that
 * handles them, and log mails go out with their files attached.
 */
public class ActionUtils {
	private static final String TAG = ActionUtils.class.getSimpleName();

	public static boolean openByUri(Activity activity, Uri uri) {
		// -1 asks for no result.
		return openByUri(activity, uri, -1);
	}

	/**
	 * Opens the URI in the app that handles it; with a request code of 0 or more the activity gets
	 * the result. False when nothing can open it.
	 */
	public static boolean openByUri(Activity activity, Uri uri, int requestCode) {
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		try {
			// Only a request code of 0 or more makes the activity get onActivityResult.
			if (requestCode >= 0) {
				activity.startActivityForResult(intent, requestCode);
			} else {
				activity.startActivity(intent);
			}
			return true;
		} catch (ActivityNotFoundException e) {
			Logger.warning(TAG, "Nothing opens " + uri);
			return false;
		}
	}

	/** A mail to the recipient with the files attached, chosen by the user's mail app. */
	public static void sendEmailWithFileAttachments(Activity activity, String to, String subject, String body,
			String[] filePaths, int requestCode) {
		Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
		// The message/rfc822 type keeps the chooser to apps that handle mail.
		intent.setType("message/rfc822");
		intent.putExtra(Intent.EXTRA_EMAIL, new String[] { to });
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, body);
		ArrayList<Uri> uris = new ArrayList<Uri>();
		// Null filePaths sends the mail with an empty attachment list.
		if (filePaths != null) {
			for (String path : filePaths) {
				uris.add(Uri.fromFile(new File(path)));
			}
		}
		intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
		try {
			// No mail app is only logged, and the caller is not told.
			activity.startActivityForResult(Intent.createChooser(intent, subject), requestCode);
		} catch (ActivityNotFoundException e) {
			Logger.warning(TAG, "No mail app to send " + subject);
		}
	}
}
