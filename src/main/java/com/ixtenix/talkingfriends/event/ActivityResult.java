/*
 * Holds the three values of an activity result, fixed in the constructor and only read back
 * through getters; the data intent may be null, as onActivityResult allows.
 */
package com.ixtenix.talkingfriends.event;

import android.content.Intent;

/**
 * The arguments of Activity.onActivityResult, handed to listeners as one event payload.
 */
public class ActivityResult {
	private final int requestCode;
	private final int resultCode;
	private final Intent data;

	public ActivityResult(int requestCode, int resultCode, Intent data) {
		this.requestCode = requestCode;
		this.resultCode = resultCode;
		this.data = data;
	}

	public int getRequestCode() {
		return requestCode;
	}

	public int getResultCode() {
		return resultCode;
	}

	public Intent getData() {
		return data;
	}
}
