/*
 * Passes each call to android.util.Log at the same level, and runs the message through
 * String.valueOf first so that a null message is logged as the text "null".
 */
package com.ixtenix.funnetworks.util;

/**
 * Thin wrapper over android.util.Log, so every part of the library logs through one place.
 */
public class Log {

	public static void d(String tag, String msg) {
		android.util.Log.d(tag, String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		android.util.Log.i(tag, String.valueOf(msg));
	}

	public static void w(String tag, String msg) {
		android.util.Log.w(tag, String.valueOf(msg));
	}

	/**
	 * The throwable's stack trace is written after the message by the platform logger.
	 */
	public static void w(String tag, String msg, Throwable t) {
		android.util.Log.w(tag, String.valueOf(msg), t);
	}

	public static void e(String tag, String msg) {
		android.util.Log.e(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg, Throwable t) {
		android.util.Log.e(tag, String.valueOf(msg), t);
	}
}
