package com.ixtenix.funnetworks;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.ixtenix.funnetworks.tracker.EventTracker;
import com.ixtenix.funnetworks.util.Logger;
import com.ixtenix.funnetworks.util.Util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * The news and grid report: a log of their steps written on its own thread, and the session
 * figures (app start, session count, the grid's reportingUrl) that the news page is given.
 */
public class ReportingAPI {

	private static final String TAG = "ReportingAPI";

	private final Activity activity;
	private final long sessionStart;
	private final Handler logHandler;

	public ReportingAPI(Activity activity) {
		this.activity = activity;
		// The "t=" values in the log are offsets from this time.
		this.sessionStart = System.currentTimeMillis();
		// One looper thread per instance; it keeps log lines in the order they were posted.
		HandlerThread thread = new HandlerThread(TAG);
		thread.start();
		this.logHandler = new Handler(thread.getLooper());
	}

	/** Logs one step, with extra given as name/value pairs. */
	public void logEvent(final String key, final String... extra) {
		// Taken on the caller's thread, so "t=" shows when the step happened, not when the line
		// was written.
		final long ts = System.currentTimeMillis();
		runOnLogHandler(new Runnable() {
			@Override
			public void run() {
				StringBuilder line = new StringBuilder(key).append(" t=").append(ts - sessionStart);
				// An odd last extra is dropped.
				for (int i = 0; i + 1 < extra.length; i += 2) {
					line.append(' ').append(extra[i]).append('=').append(extra[i + 1]);
				}
				Logger.debug(TAG, line.toString());
			}
		});
	}

	public void gridDownloadFailed(boolean online, StringBuilder error) {
		// A null error is logged as "desc=null".
		logEvent("grid-download-failed", "online", "" + online, "desc", "" + error);
	}

	/** Runs r on the report's thread, after the events logged before it. */
	public void runOnLogHandler(Runnable r) {
		logHandler.post(r);
	}

	/** When this run of the app started. */
	public long getSessionStart() {
		return sessionStart;
	}

	/** The number of sessions the event tracker has counted. */
	public int getSessionCount() {
		// 0 until the event tracker has stored a count.
		return activity.getSharedPreferences(EventTracker.PREFS_EVENT_TRACKER_KEY, Context.MODE_PRIVATE)
				.getInt(EventTracker.PREFS_SESSION_ID_KEY, 0);
	}

	/** The grid's reportingUrl, URL-encoded; "" when the grid gave none. */
	public String getReportingURLEncoded() {
		String url = Util.getGridSharedPreferences(activity).getString("reportingUrl", null);
		if (url == null) {
			return "";
		}
		try {
			return URLEncoder.encode(url, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always available, but the checked exception still has to be caught.
			return "";
		}
	}

	public static String sha1(String text) {
		return Util.SHA1(text);
	}
}
