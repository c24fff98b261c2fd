package com.ixtenix.funnetworks.news;

import android.app.Activity;

/**
 * The full-screen news state of one session: a news is shown at most once per session, and a new
 * session starts with a new state.
 */
public class NewsState {

	/**
	 * Read and written only in synchronized methods, so every thread sees one value.
	 */
	private boolean shown;

	public NewsState(Activity activity) {
		shown = false;
	}

	/** False once a news was shown in this session. */
	public synchronized boolean canShow() {
		return !shown;
	}

	public synchronized void setShown() {
		shown = true;
	}

	/**
	 * Lets a news show again in the same session.
	 */
	public synchronized void clearShownState() {
		shown = false;
	}
}
