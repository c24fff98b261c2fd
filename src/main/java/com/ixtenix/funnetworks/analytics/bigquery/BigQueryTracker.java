package com.ixtenix.funnetworks.analytics.bigquery;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixtenix.funnetworks.util.Logger;
import com.ixtenix.funnetworks.util.Util;
import com.ixtenix.talkingfriends.task.TaskFeedback;

import java.util.HashSet;

import junit.framework.Assert;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * BigQueryTracker sends event data to our backend to be stored in Google BigQuery.
 *
 * BigQueryTracker is initialized lazily. To do so, call init().
 * onGridLoad has to be called when grid data is loaded!!!
 */
public class BigQueryTracker {

	protected final String TAG = "BigQueryTracker";

	protected final int MIN_PENDING_EVENTS_TO_SEND = 10;
	private final Context context;
	private final BigQueryWorker bigQueryWorker;

	private final TaskFeedback<Long> onEventAdded;
	private final TaskFeedback<Long> onEventsSent;

	// reporting ID related
	protected String reportingId;
	protected boolean pushedGrid;

	// runtime data
	private boolean initialized = false;
	protected HashSet<String> activeGroupIds;
	private boolean haveGridData = false;
	private String pid;



	/**
	 * Creates new BigQueryTracker; call init() before use.
	 */
	public BigQueryTracker(Context context) {
		this(context, new BigQueryWorker(context));
	}


	public BigQueryTracker(Context context, BigQueryWorker bigQueryWorker) {

		this.context = context;
		this.bigQueryWorker = bigQueryWorker;

		Assert.assertNotNull(context);
		Assert.assertNotNull(bigQueryWorker);

		onEventAdded = new TaskFeedback<Long>() {

			@Override
			public void onStart() {

			}

			@Override
			public void onCancel() {

			}

			@Override
			public void onFinish(Long result) {
				Logger.verbose(TAG, "Event added; events in queue = " + result);

				// Each added event tries a send, which normally proceeds only once the minimum
				// count is reached.
				sendEventsToBackend();
			}

			@Override
			public void onError(Exception exception) {

			}
		};

		onEventsSent = new TaskFeedback<Long>() {

			@Override
			public void onStart() {

			}

			@Override
			public void onCancel() {

			}

			@Override
			public void onFinish(Long result) {
				// Not all events were sent, so send the next batch at once
				Logger.debug(TAG, "Not all events sent, sending new batch: events in queue = " + result);

				// Called with a pending count, so sending repeats batch by batch until the worker
				// stops reporting leftovers.
				sendEventsToBackend();
			}

			@Override
			public void onError(Exception exception) {

			}
		};
	}

	/**
	 * Initializes the worker and loads grid data if already present.
	 */
	public void init() {
		Logger.debug(TAG, "init");

		// A second call does nothing; activeGroupIds is null until init, so addEvent before init
		// throws.
		if ( initialized ) {
			Logger.debug(TAG, "Already initialized, skipping...");
			return;
		}

		// Init the worker
		bigQueryWorker.init();

		// Prepare the group set now, grid data may arrive later
		activeGroupIds = new HashSet<String>();

		// Ensure init in case we already have data, perhaps restarting app
		haveGridData = Util.haveData(context, "jsonResponse");

		if ( haveGridData ) {
			onGridLoad();
		}

		initialized = true;
	}

	/**
	 * Called when grid data is loaded to trigger sending events
	 * previously stored in the DB.
	 */
	public void onGridLoad() {

		SharedPreferences gridPrefs = Util.getGridSharedPreferences(context);

		haveGridData = true;
		reportingId = gridPrefs.getString("reportingId", null);
		pushedGrid = Boolean.parseBoolean( gridPrefs.getString("rewardedPushRequest", "false") );
		bigQueryWorker.setUrlOverride(gridPrefs.getString("eventsUrlOverride", null));

		// The group set is replaced on every grid load; malformed JSON leaves it empty, which
		// blocks every event not forced active.
		activeGroupIds.clear();
		String aegJson = gridPrefs.getString("activeEventGroups", null);
		if ( aegJson != null ) {
			try {
				JSONArray jsonArray = new JSONArray(aegJson);

				for ( int i = 0; i < jsonArray.length(); ++i )
					activeGroupIds.add( jsonArray.getString(i) );

			} catch (JSONException e) {
				Logger.error(TAG, e.getMessage());
			}
		}

		Logger.verbose(TAG, "reportingId = " + reportingId + ", pushedGrid = " + pushedGrid + ", urlOverride = " + bigQueryWorker.getUrlOverride() + ", activeGroupIds = " + aegJson);

		// Send the events, passing ignoreMinCount = true, because we know we have GRID data
		sendEventsToBackend(true, true);
	}

	/**
	 * Adds new event to the database; events get sent to the server
	 * once enough of them are queued.
	 */
	public void addEvent(BigQueryEvent event) {
		addEvent(event, false);
	}

	/**
	 * Adds new event to the database.
	 * @param event BigQueryEvent for storing.
	 * @param forceActive pass the event without checking its group.
	 */
	public void addEvent(BigQueryEvent event, boolean forceActive) {
		if ( !Util.canTrackAnalytics(context) ) {
			Logger.warning(TAG, "User opted out of Analytics. Won't add event: " + event);
			return;
		}

		// Events from inactive groups are dropped silently unless forceActive is set.
		if ( forceActive || isGroupActive(event.getGroupID()) ) {

			bigQueryWorker.postAddEvent(event, onEventAdded);

			Logger.debug(TAG, "Added event: " + event);
		}
	}

	/**
	 * Checks if group was activated/allowed by the server.
	 * @param groupID to check for...
	 * @return true if group is active to pass the events, others false!
	 */
	public boolean isGroupActive(String groupID) {
		return activeGroupIds.contains(groupID);
	}

	public boolean sendEventsToBackend() {
		return sendEventsToBackend(false);
	}

	public boolean sendEventsToBackend(boolean ignoreMinCount) {
		// Both shorter overloads wait for grid data; only an explicit forceNoGrid skips it.
		return sendEventsToBackend(ignoreMinCount, false);
	}

	public boolean sendEventsToBackend(boolean ignoreMinCount, boolean forceNoGrid) {
		if ( !Util.isOnline(context) ) {
			Logger.warning(TAG, "Won't send events to backend. Not online.");
			return false;
		}

		if ( !Util.canTrackAnalytics(context) ) {
			Logger.warning(TAG, "Won't send events to backend. User opted out of Analytics");
			return false;
		}

		// We have to wait to have GRID data, so we have valid reportingId and
		// optional eventsUrlOverride ready for transferring events.
		// forceNoGrid = true skips this check.
		if ( !forceNoGrid && !haveGridData) {
			Logger.warning(TAG, "Won't send events to backend. No GRID data");
			return false;
		}

		// ignoreMinCount skips the count query so any pending events go out.
		if ( !ignoreMinCount ) {
			long count = bigQueryWorker.getPendingEventCount();

			if ( count < MIN_PENDING_EVENTS_TO_SEND ) {
				Logger.debug(TAG, "Won't send events to backend. Not enough events: " + count + "/" + MIN_PENDING_EVENTS_TO_SEND);
				return false;
			}
		}

		// reportingId and pid may still be null when the grid check is skipped.
		bigQueryWorker.postSendEvents(reportingId, pid, onEventsSent);

		return true;
	}

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

}
