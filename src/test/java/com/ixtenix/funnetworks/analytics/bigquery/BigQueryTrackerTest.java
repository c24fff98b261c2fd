/*
 * Tests BigQueryTracker, which stores events through BigQueryWorker in a SQLite table and posts
 * them to the backend. The tests cover filtering by active event groups, fallback from a failing
 * override URL, deleting rows only after a 200 response, and holding events until onGridLoad
 * provides the reporting id and URL. Helpers read the row count in a transaction and poll it until
 * it matches, since writes and sends happen in the background.
 */
package com.ixtenix.funnetworks.analytics.bigquery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import com.ixtenix.funnetworks.util.Util;
import com.ixtenix.talkingfriends.db.DatabaseExecuteCallback;
import com.ixtenix.testing.AppTestSupport;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import standin.backend.BackendStandIn;

@RunWith(RobolectricTestRunner.class)
public class BigQueryTrackerTest {

	@Before
	public void setUp() {
		AppTestSupport.resetStatics();
	}

	@Test
	public void activeEventsArePostedToTheOverrideUrlAndDeletedOnlyOn200() throws Exception {
		BackendStandIn backend = AppTestSupport.startBackend();
		Application app = RuntimeEnvironment.getApplication();
		Util.getGridSharedPreferences(app).edit()
				.putString("eventsUrlOverride", backend.getBaseUrl() + "/events")
				.putString("activeEventGroups", "[\"g\"]").commit();
		final BigQueryWorker worker = new BigQueryWorker(app);
		BigQueryTracker tracker = new BigQueryTracker(app, worker);
		tracker.init();
		tracker.onGridLoad();

		tracker.addEvent(new BigQueryEvent.Builder("g", "e1").build(app));
		tracker.addEvent(new BigQueryEvent.Builder("inactive", "e2").build(app));
		waitForRows(worker, 1);

		// the override fails (404): one retry at the default URL, marked f=true, and the event stays
		tracker.sendEventsToBackend(true);
		for (int i = 0; i < 400 && posts(backend, "/rest/data/1/events").isEmpty(); i++) {
			AppTestSupport.waitFor(50);
		}
		// The override path is not served yet, so the fallback post to the default path carries
		// &f=true.
		assertTrue(posts(backend, "/rest/data/1/events").get(0).pathWithQuery.contains("&f=true"));
		AppTestSupport.waitFor(300);
		// After the failed send the row must still be there.
		assertEquals(1, rows(worker));

		// up again: one JSON array with the event, then the row is gone
		tracker.sendEventsToBackend(true);
		// The "events" route is served only after the send starts; waitForRows polls for up to 20
		// s until the row is deleted.
		AppTestSupport.serve(backend, "events", "OK".getBytes("UTF-8"));
		waitForRows(worker, 0);
		List<BackendStandIn.Request> posts = posts(backend, "/events");
		BackendStandIn.Request last = posts.get(posts.size() - 1);
		// The last post to /events is the one that succeeded. Its query has the s and udid
		// parameters, and its body is a JSON array holding only e1.
		assertTrue(last.pathWithQuery, last.pathWithQuery.contains("&s=") && last.pathWithQuery.contains("udid="));
		JSONArray events = new JSONArray(last.body);
		assertEquals(1, events.length());
		JSONObject event = events.getJSONObject(0);
		assertEquals("e1", event.getString("eid"));
		assertTrue(event.has("seqNum") && event.has("rts"));
	}

	@Test
	public void queuedEventsWaitForTheGridsReportingIdAndUrl() throws Exception {
		BackendStandIn backend = AppTestSupport.startBackend();
		AppTestSupport.serve(backend, "events", "OK".getBytes("UTF-8"));
		Application app = RuntimeEnvironment.getApplication();
		final BigQueryWorker worker = new BigQueryWorker(app);
		BigQueryTracker tracker = new BigQueryTracker(app, worker);
		tracker.init();

		// enough events to send, but no grid yet: they stay queued
		for (int i = 0; i < 10; i++) {
			// Passing true with each event does not send them before the grid loads: all 10 stay
			// queued and no request is made.
			tracker.addEvent(new BigQueryEvent.Builder("g", "e" + i).build(app), true);
		}
		waitForRows(worker, 10);
		AppTestSupport.waitFor(500);
		assertEquals(10, rows(worker));
		assertTrue(backend.getRequests().isEmpty());

		Util.getGridSharedPreferences(app).edit()
				.putString("eventsUrlOverride", backend.getBaseUrl() + "/events")
				.putString("reportingId", "r7").commit();
		// Loading the grid with "reportingId" r7 and the override URL flushes the queue, and the
		// post's query includes reportingId=r7.
		tracker.onGridLoad();
		waitForRows(worker, 0);
		assertTrue(posts(backend, "/events").get(0).pathWithQuery.contains("reportingId=r7"));
	}

	/**
	 * Matches path + "?" exactly, so "/events" does not match "/rest/data/1/events?..." even
	 * though both end in "events".
	 */
	private static List<BackendStandIn.Request> posts(BackendStandIn backend, String path) {
		List<BackendStandIn.Request> posts = new ArrayList<BackendStandIn.Request>();
		for (BackendStandIn.Request request : backend.getRequests()) {
			if (request.pathWithQuery.startsWith(path + "?")) {
				posts.add(request);
			}
		}
		return posts;
	}

	/**
	 * Polls every 50 ms for at most 400 rounds, about 20 s, then asserts so a timeout reports the
	 * actual count.
	 */
	private static void waitForRows(BigQueryWorker worker, long expected) {
		for (int i = 0; i < 400 && rows(worker) != expected; i++) {
			AppTestSupport.waitFor(50);
		}
		assertEquals(expected, rows(worker));
	}

	/**
	 * Counts every row of the event table inside the worker database's own transaction; the Long
	 * result is unboxed to long.
	 */
	private static long rows(final BigQueryWorker worker) {
		return worker.getDatabase().executeInTransaction(new DatabaseExecuteCallback<Long>() {
			@Override
			public Long doInDatabase(SQLiteDatabase db) {
				return worker.getDatabase().getBigQueryEventTable().countAll(db);
			}
		});
	}
}
