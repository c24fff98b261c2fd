package com.ixtenix.funnetworks;

import com.ixtenix.funnetworks.util.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * Screen and action analytics (events with parameters, and timed events). The third-party
 * analytics service is switched off in this app (FunNetworks.flurryEnabled(false)), so events are
 * only written to the log.
 */
public class Analytics {
	private static final String TAG = Analytics.class.getSimpleName();

	/**
	 * Start times by event name; only the synchronized methods, under the class lock, touch it.
	 */
	private static final Map<String, Long> timedEvents = new HashMap<String, Long>();

	/** Parameters come as name/value pairs. */
	public static void logEvent(String event, Object... params) {
		StringBuilder sb = new StringBuilder(event);
		// An odd last parameter is ignored. For example, ("a", 1, "b") logs "event a=1".
		for (int i = 0; i + 1 < params.length; i += 2) {
			sb.append(' ').append(params[i]).append('=').append(params[i + 1]);
		}
		// The "(off) " prefix marks events logged while the analytics service is disabled.
		Logger.debug(TAG, (FunNetworks.isFlurryEnabled() ? "" : "(off) ") + sb);
	}

	public static synchronized void startTimedEvent(String event) {
		// Starting the same event again replaces its start time.
		timedEvents.put(event, System.currentTimeMillis());
	}

	public static synchronized void endTimedEvent(String event) {
		// Ending an event that was never started, or ending it twice, logs nothing.
		Long start = timedEvents.remove(event);
		if (start != null) {
			logEvent(event, "duration", System.currentTimeMillis() - start);
		}
	}
}
