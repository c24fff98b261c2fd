/*
 * Stores BigQuery event data in a private SharedPreferences file, one entry per event, so that
 * events survive until they can be sent. logEvent adds entries, and logEventsFromQueue later moves
 * every stored entry into a tracker, clears the file and asks the tracker to send.
 */
package com.ixtenix.funnetworks.push;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixtenix.funnetworks.analytics.bigquery.BigQueryEvent;
import com.ixtenix.funnetworks.analytics.bigquery.BigQueryTracker;

import java.util.Map;
import java.util.UUID;

public class BQEventQueue {
	
	private static final String PREF_BQ_EVENT_QUEUE = "bqEventQueue";
	
	public static void logEvent(Context context, BigQueryEvent bqEvent) {
		// The key is the prefix plus the current milliseconds plus a random UUID, so two events
		// logged in the same millisecond still get separate entries.
		context.getSharedPreferences(PREF_BQ_EVENT_QUEUE, Context.MODE_PRIVATE)
				.edit()
				.putString(
						PREF_BQ_EVENT_QUEUE + System.currentTimeMillis() + UUID.randomUUID(),
						bqEvent.data).commit();
	}
	
	public static void logEventsFromQueue(Context context, BigQueryTracker bqTracker) {
		SharedPreferences prefs = context.getSharedPreferences(PREF_BQ_EVENT_QUEUE, Context.MODE_PRIVATE);
		Map<String, ?> map = prefs.getAll();
		if (map != null && map.size() != 0) {
			// Every key read is removed, and the removal is committed before sendEventsToBackend
			// runs, so whether or not the send succeeds, those entries are no longer stored.
			SharedPreferences.Editor editor = prefs.edit();
			for (String key : map.keySet()) {
				String data = prefs.getString(key, null);
				if (data != null) {
					BigQueryEvent bqEvent = new BigQueryEvent(data);
					bqTracker.addEvent(bqEvent);
				}
				editor.remove(key);
			}
			editor.commit();
			bqTracker.sendEventsToBackend();
		}
	}
	
}
