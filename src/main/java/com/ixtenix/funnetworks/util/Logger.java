/*
 * Routes leveled calls through Log or straight to android.util.Log. The debug and verbose calls
 * that take no tag name it after the calling class through callerTag, which builds a fresh stack
 * trace on every such call.
 */
package com.ixtenix.funnetworks.util;

/**
 * Leveled logger; a call without a tag is logged under the calling class's simple name.
 */
public class Logger {

	private static String callerTag() {
		StackTraceElement[] trace = new Throwable().getStackTrace();
		// Frame 0 is callerTag, frame 1 the public logger method and frame 2 its caller. For
		// example, "com.a.Foo" gives "Foo", and a nested class keeps its "$" part, as in
		// "Foo$Bar".
		if (trace.length > 2) {
			String cls = trace[2].getClassName();
			return cls.substring(cls.lastIndexOf('.') + 1);
		}
		return "O7";
	}

	public static void debug(String msg) {
		Log.d(callerTag(), msg);
	}

	public static void debug(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void debug(String tag, String msg, Throwable t) {
		android.util.Log.d(tag, String.valueOf(msg), t);
	}

	public static void verbose(String msg) {
		android.util.Log.v(callerTag(), String.valueOf(msg));
	}

	public static void verbose(String tag, String msg) {
		android.util.Log.v(tag, String.valueOf(msg));
	}

	public static void info(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void warning(String tag, String msg) {
		Log.w(tag, msg);
	}

	public static void error(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void error(String tag, String msg, Throwable t) {
		Log.e(tag, msg, t);
	}

	/** Logs the error with its full stack trace. */
	public static void errorST(String tag, Throwable t) {
		Log.e(tag, android.util.Log.getStackTraceString(t));
	}
}
