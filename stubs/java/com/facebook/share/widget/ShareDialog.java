/*
 * Stand-in for the Facebook SDK's ShareDialog: shows the link post plainly (title, text, link) with
 * Post and Cancel; nothing leaves the device.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.app.AlertDialog;

import com.facebook.AccessToken;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {

	public static boolean canShow(Class<? extends ShareContent> contentType) {
		return ShareLinkContent.class.equals(contentType);
	}

	public static void show(Activity activity, ShareContent content) {
		ShareLinkContent link = (ShareLinkContent) content;
		AccessToken token = AccessToken.getCurrentAccessToken();
		// Post only closes the dialog here; the SDK's dialog publishes the link.
		new AlertDialog.Builder(activity)
				.setTitle(link.getContentTitle())
				.setMessage(link.getContentDescription() + "\n\n" + link.getContentUrl()
						+ (token == null ? "" : "\n\nPosting as local user " + token.getUserId()))
				.setPositiveButton("Post", null)
				.setNegativeButton("Cancel", null)
				.show();
	}
}
