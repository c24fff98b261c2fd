/*
 * Exercises GridManager against a backend started for each test. Each test serves canned grid
 * JSON, or nothing, then calls gridCheck and polls until the callbacks registered in setUp append
 * their markers to a shared list, or until the expected requests appear. The assertions read the
 * recorded requests, the "prefs" SharedPreferences and the grid button view. They check what a
 * download stores and shows, how failures fall back to apps2 and how a generated udid is reused.
 * AppTestSupport resets static state before each test, and the download flags of GridManager and
 * GridSetup are awaited after each one.
 */
package com.ixtenix.funnetworks.grid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.View;

import com.ixtenix.engine.R;
import com.ixtenix.funnetworks.FunNetworks;
import com.ixtenix.funnetworks.analytics.bigquery.BigQueryTracker;
import com.ixtenix.funnetworks.tracker.EventTracker;
import com.ixtenix.funnetworks.util.Util;
import com.ixtenix.talkingfriends.TalkingFriendsNativeActivity;
import com.ixtenix.talkingfriends.event.EventBus;
import com.ixtenix.talkingfriends.event.EventListener;
import com.ixtenix.testing.AppTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.backend.BackendStandIn;

@RunWith(RobolectricTestRunner.class)
public class GridManagerTest {

	private static final String GRID_PATH = "/rest/talkingFriends/v3/grid/android";
	/**
	 * Each field is checked after a download: reportingId, news.timestamp and grid.timestamp land
	 * in prefs as reportingId, newsTs (555) and gridTs (777). ext.eFN and rateAppUrl are stored as
	 * given, firstInstall true reaches onGridDownloaded, and adProviderPriority is handed as raw
	 * JSON to setupAdProviders.
	 */
	private static final String GRID = "{\"gts\":1234,\"reportingId\":\"rep-1\",\"firstInstall\":true,"
			+ "\"news\":{\"timestamp\":555,\"appId\":\"other.app\"},"
			+ "\"grid\":{\"timestamp\":777,\"fullScreenNewsHtmlUrl\":\"http://grid.invalid/index.html\"},"
			+ "\"ext\":{\"eFN\":\"true\"},\"rateAppUrl\":\"https://store.example/app\","
			+ "\"adProviderPriority\":[\"A\",\"B\"],\"activeEventGroups\":[\"g\"]}";

	private BackendStandIn backend;
	private Activity activity;
	private GridManager gridManager;
	private View gridButton;
	/**
	 * Collects callback markers such as "ready" or "downloaded true". It is synchronized because
	 * callbacks may append while waitFor polls it.
	 */
	private final List<String> happened = Collections.synchronizedList(new ArrayList<String>());

	@Before
	public void setUp() throws Exception {
		AppTestSupport.resetStatics();
		backend = AppTestSupport.startBackend();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		gridButton = new View(activity);
		// The same id goes to the GridManager constructor below, which is how the manager finds
		// the button it makes visible. GONE is the start state that the failure test compares
		// against.
		gridButton.setId(4242);
		gridButton.setVisibility(View.GONE);
		activity.setContentView(gridButton);

		// joined as the engine's activity joins them
		FunNetworks.plv = "1.2";
		BigQueryTracker bqTracker = new BigQueryTracker(activity);
		bqTracker.init();
		GridManager.setBigQueryTracker(bqTracker);
		gridManager = new GridManager(activity, 4242, new GridSoftViewHelper(activity));
		gridManager.setAdProvidersCallback(new GridManager.AdProvidersCallback() {
			@Override
			public void setupAdProviders(String json, boolean isLateConfigUpdate) {
				// Records the JSON and the late-update flag in one string, so waitFor can match
				// "ads ["A","B"] true" exactly.
				happened.add("ads " + json + " " + isLateConfigUpdate);
			}
		});
		gridManager.setOnGridReadyCallback(new GridManager.OnGridReadyCallback() {
			@Override
			public void onGridReady() {
				happened.add("ready");
			}
		});
		gridManager.setOnGridDownloadedCallback(new GridManager.OnGridDownloadedCallback() {
			@Override
			public void loadingStarted() {
			}

			@Override
			public void onGridDownloaded(boolean firstInstall, boolean starting) {
				happened.add("downloaded " + firstInstall);
			}
		});
		gridManager.setOnGridErrorCallback(new GridManager.OnGridErrorCallback() {
			@Override
			public void onGridError(String errorMessage) {
				happened.add("error");
			}
		});
	}

	@Test
	public void gridCheckStoresTheGridAndRunsTheCallbacks() throws Exception {
		AppTestSupport.serve(backend, GRID_PATH, GRID.getBytes("UTF-8"));

		// With false a normal check runs: with no stored grid it downloads, and a second call
		// right after a successful download makes no request.
		gridManager.gridCheck(false);
		// the late ad setup comes last
		waitFor("ads [\"A\",\"B\"] true");
		AppTestSupport.waitFor(100);

		// Only the first grid request is inspected; it must be a POST whose body carries the "iAs"
		// key.
		BackendStandIn.Request post = gridRequests().get(0);
		assertEquals("POST", post.method);
		assertTrue(post.body, post.body.contains("\"iAs\""));
		SharedPreferences prefs = activity.getSharedPreferences("prefs", 0);
		assertEquals("rep-1", prefs.getString("reportingId", null));
		assertEquals(555, prefs.getLong("newsTs", 0));
		assertEquals(777, prefs.getLong("gridTs", 0));
		// values that are not backend addresses are kept as the grid sent them
		assertEquals("true", prefs.getString("eFN", null));
		assertEquals("https://store.example/app", prefs.getString("rateAppUrl", null));
		assertTrue(prefs.getLong("lastGridDownload", 0) > 0);
		// The raw response is also kept under "jsonResponse", so the reportingId value can be
		// found in it.
		assertTrue(Util.retrieveData(activity, "jsonResponse").contains("rep-1"));
		assertTrue(happened.toString(), happened.contains("downloaded true") && happened.contains("ready"));
		assertEquals(View.VISIBLE, gridButton.getVisibility());
		// Both download flags must be cleared before the next gridCheck calls below.
		assertFalse(GridManager.isDownloading() || GridSetup.gridDownloadRunning());

		// fresh: no download; a push checks again and sends the stored news timestamp
		gridManager.gridCheck(false);
		assertEquals(1, gridRequests().size());
		// True forces a request even though the grid is fresh. The loop waits up to 20 seconds
		// (400 × 50 ms) for it, and its query must carry nts=555, the news timestamp stored from
		// the first response.
		gridManager.gridCheck(true);
		for (int i = 0; i < 400 && gridRequests().size() < 2; i++) {
			AppTestSupport.waitFor(50);
		}
		assertTrue(gridRequests().get(1).pathWithQuery.contains("nts=555"));
	}

	@Test
	public void theLauncherFetchesTheGridAtStartAndSessionsFollowPauseAndResume() throws Exception {
		AppTestSupport.serve(backend, GRID_PATH, GRID.getBytes("UTF-8"));
		AppTestSupport.serve(backend, "rest/data/1/events", "OK".getBytes("UTF-8"));
		// The launcher runs its own grid check at start, so the test only waits up to 30 seconds
		// (600 × 50 ms) for R.id.gridButton to become visible.
		ActivityController<TalkingFriendsNativeActivity> controller = AppTestSupport.startLauncher();
		Activity launcher = controller.get();
		View button = launcher.findViewById(R.id.gridButton);
		for (int i = 0; i < 600 && button.getVisibility() != View.VISIBLE; i++) {
			AppTestSupport.waitFor(50);
		}
		assertEquals(View.VISIBLE, button.getVisibility());
		assertEquals("rep-1", launcher.getSharedPreferences("prefs", 0).getString("reportingId", null));

		// away for more than three minutes: the resume starts a new session (-22), whose event is sent
		final List<Integer> newSessions = new ArrayList<Integer>();
		EventBus.getInstance().addListener(-22, new EventListener() {
			@Override
			public void onEvent(int eventId, Object data) {
				newSessions.add(eventId);
			}
		});
		controller.pause();
		long now = System.currentTimeMillis();
		SharedPreferences sessions = launcher.getSharedPreferences(EventTracker.PREFS_EVENT_TRACKER_KEY, 0);
		// The stored session ended 181000 ms ago, just over three minutes (180000 ms), and started
		// 600000 ms ago, so the resume must start a new session. The events upload then carries
		// 600000 − 181000 = 419000 as "res".
		sessions.edit().putLong("prefsSessionStartKey", now - 600000).putLong("prefsSessionEndKey", now - 181000).commit();
		controller.resume();
		// The session id is read right after resume returns, so it is updated synchronously; only
		// the events upload is awaited below.
		assertEquals(1, sessions.getInt(EventTracker.PREFS_SESSION_ID_KEY, 0));
		boolean sent = false;
		for (int i = 0; i < 600 && !sent; i++) {
			AppTestSupport.waitFor(50);
			for (BackendStandIn.Request request : backend.getRequests()) {
				sent |= request.pathWithQuery.startsWith("/rest/data/1/events?") && request.body.contains("\"res\":419000");
			}
		}
		assertTrue(sent);
		assertEquals(1, newSessions.size());

		// back within three minutes: the same session
		controller.pause().resume();
		assertEquals(1, sessions.getInt(EventTracker.PREFS_SESSION_ID_KEY, 0));
		assertEquals(1, newSessions.size());
	}

	@Test
	public void aFailedDownloadTriesApps2ThenReportsTheError() {
		// Nothing is served at GRID_PATH, so every grid request fails.
		gridManager.gridCheck(false);
		waitFor("error");
		// Called directly so that the request count is read only after the download thread has
		// stopped; it runs again as @After.
		waitUntilIdle();

		// two passes, each the regular URL and then apps2
		assertEquals(4, gridRequests().size());
		assertFalse(FunNetworks.getUseApps2(activity));
		assertFalse(GridManager.isDownloading() || GridSetup.gridDownloadRunning());
		assertEquals(View.GONE, gridButton.getVisibility());
	}

	@Test
	public void apps2IsUsedAfterItAloneWorkedUntilThePingAnswersV1() throws Exception {
		AppTestSupport.serve(backend, GRID_PATH, GRID.getBytes("UTF-8"));
		// Only the first request fails: the regular URL fails and the apps2 retry succeeds, giving
		// two requests, after which apps2 is remembered.
		backend.failNext(1);

		gridManager.gridCheck(false);
		waitFor("ready");
		assertEquals(2, gridRequests().size());
		assertTrue(FunNetworks.getUseApps2(activity));

		// Serving "v1" at the ping path lets the forced check switch back. The loop polls the flag
		// for up to 20 seconds.
		AppTestSupport.serve(backend, "/rest/ping", "v1".getBytes("UTF-8"));
		gridManager.gridCheck(true);
		for (int i = 0; i < 400 && FunNetworks.getUseApps2(activity); i++) {
			AppTestSupport.waitFor(50);
		}
		assertFalse(FunNetworks.getUseApps2(activity));
	}

	@Test
	public void aGeneratedUdidReplacesTheOldOneForTheRepeatedRequest() throws Exception {
		// A response holding only generatedUdid makes the manager repeat the request with the new
		// value.
		AppTestSupport.serve(backend, GRID_PATH, "{\"generatedUdid\":\"gen-udid-1\"}".getBytes("UTF-8"));

		gridManager.gridCheck(false);
		for (int i = 0; i < 400 && gridRequests().size() < 2; i++) {
			AppTestSupport.waitFor(50);
		}

		assertFalse(gridRequests().get(0).pathWithQuery.contains("udid=gen-udid-1"));
		assertTrue(gridRequests().get(1).pathWithQuery.contains("udid=gen-udid-1"));
		assertEquals("gen-udid-1", FunNetworks.getUDID());
	}

	@After
	public void waitUntilIdle() {
		// Waits up to 20 seconds for a running download, so its late callbacks or requests don't
		// spill into the next test.
		for (int i = 0; i < 400 && GridSetup.gridDownloadRunning(); i++) {
			AppTestSupport.waitFor(50);
		}
		// The cached device ids and the udid are set through static calls, so they are cleared or
		// the generated udid would carry into the next test.
		Util.clearCachedDIDs();
		FunNetworks.setUDID(null);
	}

	private List<BackendStandIn.Request> gridRequests() {
		List<BackendStandIn.Request> list = new ArrayList<BackendStandIn.Request>();
		for (BackendStandIn.Request request : backend.getRequests()) {
			// Matching GRID_PATH plus "?" counts only grid calls with a query string, leaving out
			// ping and events requests.
			if (request.pathWithQuery.startsWith(GRID_PATH + "?")) {
				list.add(request);
			}
		}
		return list;
	}

	/**
	 * Polls up to 30 seconds (600 × 50 ms), then asserts with the whole list as the message, so a
	 * failure shows which callbacks did run.
	 */
	private void waitFor(String event) {
		for (int i = 0; i < 600 && !happened.contains(event); i++) {
			AppTestSupport.waitFor(50);
		}
		assertTrue(happened.toString(), happened.contains(event));
	}
}
