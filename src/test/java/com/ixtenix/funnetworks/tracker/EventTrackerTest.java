/*
 * Checks that purchase events fired on the EventBus reach the events URL kept in the grid
 * preferences. It also checks that building a second EventTracker after -6 leaves exactly one
 * tracker reporting.
 */
package com.ixtenix.funnetworks.tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.util.Pair;

import com.ixtenix.funnetworks.analytics.bigquery.BigQueryTracker;
import com.ixtenix.funnetworks.util.Util;
import com.ixtenix.talkingfriends.event.EventBus;
import com.ixtenix.testing.AppTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.backend.BackendStandIn;

@RunWith(RobolectricTestRunner.class)
public class EventTrackerTest {

	@Before
	public void setUp() {
		AppTestSupport.resetStatics();
	}

	@Test
	public void purchaseVerificationAndReceiptAreSentAtOnce() throws Exception {
		BackendStandIn backend = AppTestSupport.startBackend();
		AppTestSupport.serve(backend, "events", "OK".getBytes("UTF-8"));
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// a stored grid with the events URL
		Util.getGridSharedPreferences(activity).edit()
				.putString("eventsUrlOverride", backend.getBaseUrl() + "/events").commit();
		Util.storeData(activity, "jsonResponse", "{}");
		// the tracker of an activity that was destroyed (as on rotation) logs no more
		BigQueryTracker bqTracker = new BigQueryTracker(activity);
		new EventTracker(activity, bqTracker);
		EventBus.getInstance().fireEvent(-6);
		new EventTracker(activity, bqTracker);

		EventBus.getInstance().fireEvent(-203, Boolean.TRUE);
		EventBus.getInstance().fireEvent(-205, new Pair<String, String>("sku.coins", "receipt-data"));

		StringBuilder posted = new StringBuilder();
		// Rebuilds the concatenated bodies on each pass, for up to 20 seconds, until the receipt
		// event appears.
		for (int i = 0; i < 400 && posted.indexOf("\"eid\":\"receipt\"") < 0; i++) {
			AppTestSupport.waitFor(50);
			posted.setLength(0);
			for (BackendStandIn.Request request : backend.getRequests()) {
				posted.append(request.body);
			}
		}
		String all = posted.toString();
		// Boolean.TRUE fired with -203 arrives as p1 "yes".
		assertTrue(all, all.contains("\"eid\":\"verification\"") && all.contains("\"p1\":\"yes\""));
		// Equal first and last index means the verification event was sent exactly once.
		assertEquals(all, all.indexOf("\"eid\":\"verification\""), all.lastIndexOf("\"eid\":\"verification\""));
		assertTrue(all, all.contains("\"p2\":\"sku.coins\"") && all.contains("\"data\":\"receipt-data\""));
	}
}
