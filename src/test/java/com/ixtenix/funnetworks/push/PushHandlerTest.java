/*
 * Drives PushHandler under Robolectric in two ways. One test feeds push intents straight to
 * onMessage and inspects the shadowed NotificationManager, the broadcasts and the "bqEventQueue"
 * preferences. The other test registers and unregisters through ADM and GCM. It runs each service
 * the system would have started, then checks the observer callbacks and the requests the backend
 * recorded. The observer is registered through a static call, so tearDown removes it and stops the
 * backend after every test.
 */
package com.ixtenix.funnetworks.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;

import com.google.android.gcm.GCMRegistrar;
import com.ixtenix.talkingfriends.ADMMessageHandler;
import com.ixtenix.talkingfriends.GCMIntentService;
import com.ixtenix.testing.AppTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.backend.BackendStandIn;

@RunWith(RobolectricTestRunner.class)
public class PushHandlerTest {

	private Application app;
	private BackendStandIn backend;

	@Before
	public void setUp() throws Exception {
		AppTestSupport.resetStatics();
		app = RuntimeEnvironment.getApplication();
		backend = AppTestSupport.startBackend();
	}

	@After
	public void tearDown() {
		PushHandler.unregisterObserver();
		backend.stop();
	}

	@Test
	public void pushMessageBuildsNotificationAndBroadcast() {
		Intent push = new Intent().putExtra("title", "News").putExtra("short", "first").putExtra("long", "first")
				.putExtra("group", "7").putExtra("icon", "push_hungry").putExtra("url", "https://example.org/page");
		PushHandler.onMessage(app, push);
		// Copying the intent keeps title, group and URL and changes only the long text.
		PushHandler.onMessage(app, new Intent(push).putExtra("long", "second"));

		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> shown = shadowOf(nm).getAllNotifications();
		assertEquals(1, shown.size()); // same group, same notification
		Notification n = shown.get(0);
		assertEquals("News", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		// The big text puts the newest message first, joined by a newline: "second" above "first".
		assertEquals("second\nfirst", n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
		// The icon extra is a drawable name, resolved against the app's resources.
		assertEquals(app.getResources().getIdentifier("push_hungry", "drawable", app.getPackageName()),
				n.getSmallIcon().getResId());
		assertEquals(app.getResources().getColor(com.ixtenix.funnetworks.R.color.lollipop_notification_color), n.color);
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(Intent.ACTION_VIEW, tap.getAction());
		assertEquals("https://example.org/page", tap.getDataString());

		List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
		// Only the last broadcast is checked, since other broadcasts may come before it.
		assertEquals(app.getPackageName() + ".PUSH", broadcasts.get(broadcasts.size() - 1).getAction());
		assertTrue(app.getSharedPreferences("bqEventQueue", 0).getAll().toString().contains("notification"));

		// Clearing resets the collected text, so the next message in the group shows alone as
		// "third".
		PushHandler.clearExpandedNotifications(app);
		PushHandler.onMessage(app, new Intent(push).putExtra("long", "third"));
		assertEquals("third", shadowOf(nm).getAllNotifications().get(0).extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
	}

	/** Runs the service the receiver started, as the system would, and waits for its worker. */
	private void runStartedService(Class<? extends Service> type) {
		// Takes the oldest service start not yet consumed and requires it to target the given
		// type.
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(type.getName(), started.getComponent().getClassName());
		// Flags 0 and start id 1, as for a first start.
		Robolectric.buildService(type, started).create().startCommand(0, 1);
	}

	private void waitUntil(List<String> results, int size) {
		// Polls up to 3 seconds (150 × 20 ms) without asserting; the caller checks the list.
		for (int i = 0; i < 150 && results.size() < size; i++) {
			AppTestSupport.waitFor(20);
		}
	}

	@Test
	public void registerAndUnregisterReachBackendThroughAdmAndGcm() throws Exception {
		AppTestSupport.serve(backend, "rest/push/register", "OK".getBytes(StandardCharsets.UTF_8));
		// "pnp" supplies the registration URL; the assertion below expects it at the backend path
		// /rest/push/register.
		app.getSharedPreferences("prefs", 0).edit().putString("pnp", "https://apps.example/rest/push/register").commit();
		final List<String> results = new CopyOnWriteArrayList<String>();
		PushHandler.registerObserver(new PushRegistrationObserver() {
			public void onRegistered(String id) { results.add("registered " + id); }
			public void onUnregistered() { results.add("unregistered"); }
			public void onError(String error) { results.add("error " + error); }
		});
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

		// the ADM stand-in is on the classpath, so register goes through ADM
		assertTrue(PushHandler.isADMAvailable());
		PushHandler.register(activity);
		// The short wait lets the service start be queued before runStartedService reads it.
		AppTestSupport.waitFor(20);
		runStartedService(ADMMessageHandler.class);
		waitUntil(results, 1);
		assertTrue(results.toString(), results.get(0).startsWith("registered standin-adm-"));
		String request = backend.getRequests().get(0).pathWithQuery;
		// The query carries the package as appname and the registration id as pt.
		assertTrue(request, request.startsWith("/rest/push/register?appname=" + app.getPackageName() + "&pt=standin-adm-"));

		// the GCM client hands its answer to the app's GCM service the same way
		GCMRegistrar.register(app, "sender");
		AppTestSupport.waitFor(20);
		runStartedService(GCMIntentService.class);
		waitUntil(results, 2);
		assertTrue(results.toString(), results.get(1).startsWith("registered standin-"));

		PushHandler.unregister(activity);
		AppTestSupport.waitFor(20);
		runStartedService(ADMMessageHandler.class);
		// Waits up to 3 seconds for the request at index 2, the delete that follows the two
		// earlier requests.
		for (int i = 0; i < 150 && backend.getRequests().size() < 3; i++) {
			AppTestSupport.waitFor(20);
		}
		assertTrue(backend.getRequests().get(2).pathWithQuery.contains("/push-notification/delete/" + app.getPackageName() + "/"));
	}
}
