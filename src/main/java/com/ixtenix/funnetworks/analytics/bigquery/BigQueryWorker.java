/*
 * Stores analytics events in a local SQLite database and uploads them in batches as JSON over HTTP
 * POST, with all database and network work running one task at a time on a single background
 * handler thread. Callers queue work through the post methods, which report back through task
 * feedback wrappers. The worker keeps a count of pending events in memory, seeded from the table
 * at startup and then kept in step by adds and successful sends. The database is closed after a
 * minute with no queued work. init must be called before any other method, because it creates the
 * handler, database and HTTP client.
 */
package com.ixtenix.funnetworks.analytics.bigquery;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;

import com.ixtenix.funnetworks.FunNetworks;
import com.ixtenix.funnetworks.analytics.bigquery.db.BigQueryEventDatabase;
import com.ixtenix.funnetworks.util.Logger;
import com.ixtenix.funnetworks.util.Util;
import com.ixtenix.talkingfriends.db.DatabaseExecuteCallback;
import com.ixtenix.talkingfriends.task.HandlerTaskFeedbackWrapper;
import com.ixtenix.talkingfriends.task.TaskFeedback;

import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONObject;
import org.springframework.util.Assert;
import org.springframework.util.StringUtils;

public class BigQueryWorker {
	
	private static final String HANDLER_NAME = "BigQueryWorker";
	/**
	 * Idle time after the last database task before the database is closed; every task cancels the
	 * pending close when it is queued and re-arms it when it finishes.
	 */
	private static final long DATABASE_CLOSE_AFTER_MS = 60000;
	/**
	 * Used for both the connect timeout and the socket read timeout of each upload.
	 */
	private static final int SEND_TIMEOUT_MS = 30000;
	/**
	 * Appended after the device id and timestamp as the input to the request signature hash.
	 */
	private static final String SIGNATURE_MAGIC = "YOUR_SIGNATURE_SECRET";
	
	/**
	 * When true, sendEvents logs every event of a batch at verbose level.
	 */
	public static boolean DEBUG = false;
	private static final String TAG = "BigQueryWorker";
	
	private final Context context;
	private Handler handler;
	private BigQueryEventDatabase database;
	private DefaultHttpClient httpClient;
	/**
	 * Written only by tasks on the handler thread; volatile so getPendingEventCount sees current
	 * values from other threads.
	 */
	private volatile long pendingEventCount;
	
	private Runnable dbCloser;
	/**
	 * The latest queued send task, kept so that a newer send request can remove it from the queue
	 * if it has not run yet.
	 */
	private Runnable sender;
	
	/**
	 * Base URL tried first for uploads when it has text; the built-in default URL is used when it
	 * is empty or after it fails.
	 */
	private String urlOverride;
	
	public BigQueryWorker(final Context context) {
		super();
		
		this.context = context;
		
		Assert.notNull(context, "context must not be null");
	}
	
	/**
	 * The handler thread runs at background priority, so every Runnable posted below runs on it in
	 * post order.
	 */
	public void init() {
		// Create own thread for database work
		HandlerThread ht = new HandlerThread(HANDLER_NAME, Process.THREAD_PRIORITY_BACKGROUND);
		ht.start();
		Looper looper = ht.getLooper();
		
		handler = new Handler(looper);
		
		database = new BigQueryEventDatabase(context);
		
		HttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, SEND_TIMEOUT_MS);
		HttpConnectionParams.setSoTimeout(httpParams, SEND_TIMEOUT_MS);
		httpClient = new DefaultHttpClient(httpParams);
		
		// Each run closes the database; it only fires when no other task cancelled it within the
		// idle delay.
		dbCloser = new Runnable() {
			
			@Override
			public void run() {
				getDatabase().close();
				
				Logger.debug(TAG, "Database closed.");
			}
		};
		
		// Read initially pending event count
		postReadPendingEventCount();
	}
	
	/**
	 * The count is read inside a transaction, five seconds after init. Events added before it runs
	 * are already in the table, so the count it stores still includes them.
	 */
	private void postReadPendingEventCount() {
		dbCloseStop();
		
		Runnable r = new Runnable() {
			
			@Override
			public void run() {
				// Read in a transaction
				getDatabase().executeInTransaction(new DatabaseExecuteCallback<Void>() {
					
					@Override
					public Void doInDatabase(SQLiteDatabase sqLiteDatabase) {
						pendingEventCount = getDatabase().getBigQueryEventTable().countAll(sqLiteDatabase);
						return null;
					}
				});
				
				dbCloseStart();
			}
		};
		handler.postDelayed(r, 5000);
	}
	
	public void postAddEvent(final BigQueryEvent bqEvent) {
		postAddEvent(bqEvent, null);
	}
	
	/**
	 * Feedback is wrapped with the worker's handler, and the wrapper receives the pending count
	 * after the increment. For example, with 4 events pending, adding one reports 5.
	 */
	public void postAddEvent(final BigQueryEvent bqEvent, TaskFeedback<Long> onEventAdded) {
		dbCloseStop();
		
		final HandlerTaskFeedbackWrapper<Long> wrapper;
		if (onEventAdded != null) {
			wrapper = new HandlerTaskFeedbackWrapper<Long>(onEventAdded, handler);
		} else {
			wrapper = null;
		}
		
		Runnable r = new Runnable() {
			
			@Override
			public void run() {
				addEvent(bqEvent);
				
				if (wrapper != null) {
					wrapper.onFinish(pendingEventCount);
				}
				
				dbCloseStart();
			}
		};
		handler.post(r);
	}
	
	/**
	 * The counter is raised inside the transaction callback, right after the row is added.
	 */
	private void addEvent(final BigQueryEvent bqEvent) {
		// Save in a transaction
		getDatabase().executeInTransaction(new DatabaseExecuteCallback<Void>() {
			
			@Override
			public Void doInDatabase(SQLiteDatabase sqLiteDatabase) {
				getDatabase().getBigQueryEventTable().add(sqLiteDatabase, bqEvent);
				
				// Increment pending event count
				pendingEventCount++;
				
				// no return value wanted
				return null;
			}
		});
	}
	
	public void postSendEvents(final String reportingId, final String pid,
			TaskFeedback<Long> onEventsSent) {
		postSendEvents(reportingId, pid, false, onEventsSent);
	}
	
	/**
	 * Queuing a send removes a send that is still waiting, so only the newest request runs and the
	 * removed request's feedback is never called. On the first call useFallbackUrl is false, so
	 * the override URL is tried first when set.
	 */
	private void postSendEvents(final String reportingId,
			final String pid, final boolean useFallbackUrl,
			TaskFeedback<Long> onEventsSent) {
		dbCloseStop();
		
		if (sender != null) {
			handler.removeCallbacks(sender);
		}
		
		final HandlerTaskFeedbackWrapper<Long> wrapper;
		if (onEventsSent != null) {
			wrapper = new HandlerTaskFeedbackWrapper<Long>(onEventsSent,handler);
		} else {
			wrapper = null;
		}
		
		sender = new Runnable() {
			
			@Override
			public void run() {
				// The URL is chosen when the task runs, so an override set after queuing still
				// applies.
				BackendUrl backendUrl = getEventsBaseUrl(useFallbackUrl);

				try {
					boolean eventsSent = sendEvents(reportingId, pid, backendUrl);

					if (wrapper != null) {
						// A false result means the table held no events, which is reported as a
						// cancel and not as an error.
						if (eventsSent) {
							wrapper.onFinish(pendingEventCount);
						} else {
							wrapper.onCancel();
						}
					}
					
				} catch (BigQueryEventSendException e) {
					
					// A retry happens only when the failed attempt used the override URL. Without
					// an override the first attempt already used the default URL, so the error
					// goes straight to the feedback.
					if (!useFallbackUrl && !backendUrl.isFallbackUrl) {
						// Using default url and didn't already try with fallback => try again with fallback
						Logger.warning(TAG, "Sending to BE failed; retrying with fallback URL");
						
						// The retry is queued as a new task and returns early; that task stops and
						// re-arms the close timer itself.
						postSendEvents(reportingId, pid, true, wrapper);
						return;
					}
					
					if (wrapper != null) {
						wrapper.onError(e);
					}
				}
				
				dbCloseStart();
			}
		};
		handler.post(sender);
	}
	
	/**
	 * Loads every pending event, posts them as one batch, and deletes them only after a 200
	 * response. Any send error is thrown as BigQueryEventSendException, so the rows are left in
	 * place for a later send.
	 */
	private boolean sendEvents(final String reportingId, final String pid,
			final BackendUrl backendUrl) {
		return getDatabase().executeInTransaction(new DatabaseExecuteCallback<Boolean>() {
			
			@Override
			public Boolean doInDatabase(SQLiteDatabase sqLiteDatabase) {				
				// Read pending events from database
				List<BigQueryEvent> newEvents = getDatabase().getBigQueryEventTable().load(sqLiteDatabase);
				
				// An empty table returns false before any network call, so the caller reports a
				// cancel.
				if (newEvents == null || newEvents.size() == 0) {
					Logger.debug(TAG, "Not sending events; no new events");
					
					return false;
				}
				
				// Backend invocation logic
				Logger.debug(TAG, "Sending events to backend...");
				Logger.verbose(TAG, "* Got reporting ID: " + reportingId);
				Logger.verbose(TAG, "* Got " + newEvents.size() + " new events");
				
				if (DEBUG) {
					for (BigQueryEvent newEvent : newEvents) {
						Logger.verbose(TAG, "* " + newEvent);
					}
				}
				
				try {		
					sendToBe(reportingId, pid, newEvents, backendUrl);
				} catch (Exception e) {
					Logger.error(TAG, "Cannot send events to backend: " + e);
					
					throw new BigQueryEventSendException(e);
				}

				Logger.debug(TAG, "Events sent successfully");
				
				// Clear events from db
				getDatabase().getBigQueryEventTable().delete(newEvents, sqLiteDatabase);
				
				// Update pending event count
				pendingEventCount -= newEvents.size();
				// The count is clamped at zero; for example, a count of 2 after sending 3 rows
				// becomes -1 and is reset to 0.
				if (pendingEventCount < 0) {
					Logger.error(TAG, "pendingEventCount < 0 = " + pendingEventCount);
					pendingEventCount = 0; // reset to 0 on error
				}
				
				Logger.verbose(TAG, newEvents.size() + " events cleared");
				
				return true;
			}
		});
	}
	
	/**
	 * Each event's stored JSON text gets its seqNum added, and the events form one array body. The
	 * platform is the text after the last slash of the grid URL prefix, so a prefix ending in
	 * "/ios" gives "ios". Any status other than 200 throws.
	 */
	private void sendToBe(String reportingId, String pid, List<BigQueryEvent> newEvents,
			BackendUrl backendUrl) throws Exception {		
		// Create JSON to send to server
		JSONArray eventsJ = new JSONArray();
		
		for (BigQueryEvent be : newEvents) {
			JSONObject eventJ = new JSONObject(be.data);
			// Append sequence number to event
			eventJ.put("seqNum", be.sequenceNumber);
			
			eventsJ.put(eventJ);
		}
		
		// Parse platform from grid url prefix
		String platform = FunNetworks.getGridURLPrefix().substring(FunNetworks.getGridURLPrefix().lastIndexOf("/") + 1);		
		
		// Append query parameters
		String udid = Util.getUDID(context);
		long timestamp = System.currentTimeMillis();
		// The signature is the SHA1 of udid, timestamp and SIGNATURE_MAGIC joined in that order.
		// For example, udid "abc" and timestamp 1000 hash "abc1000" followed by the constant.
		String signature = Util.SHA1(udid + timestamp + SIGNATURE_MAGIC);
		
		Uri.Builder builder = new Uri.Builder();
		// The builder holds only query parameters, so its string starts with "?" and is appended
		// directly to the base URL.
		builder
			.appendQueryParameter(FunNetworks.getUseUid() ? "uid" : "udid", udid)
			.appendQueryParameter("ts", timestamp + "")
			.appendQueryParameter("s", signature)
			.appendQueryParameter("platform", platform)
			.appendQueryParameter("appId", FunNetworks.getPackageName())
			.appendQueryParameter("appVersion", FunNetworks.getVersion())
			.appendQueryParameter("cc", Util.getCountryCode(context))
			.appendQueryParameter("etid", Util.getAppToken(context));
		
		if (StringUtils.hasText(reportingId)) {
			builder.appendQueryParameter("reportingId", reportingId);
		}
		
		// Set on the retry against the default URL after an override was configured.
		if (backendUrl.fellBackToDefaultUrl) {
			builder.appendQueryParameter("f", "true");
		}
		
		if (pid != null) {
			builder.appendQueryParameter("pid", pid);
		}
		
		// Generate final url
		String url = backendUrl.baseUrl + builder.build().toString();
		String data = eventsJ.toString();
		
		Logger.verbose(TAG, "REST post: " + url + "\nwith body: " + data);
		
		HttpResponse response = sendRequest(url, data);
		
		int responseCode = response.getStatusLine().getStatusCode();
		
		if (responseCode != 200) {
			throw new Exception("Error in response: code = " + responseCode + 
					 ", msg = " + response.getStatusLine().getReasonPhrase());
		}
	}
	
	/**
	 * Without the fallback flag and with an override, the override is returned with both flags
	 * false. Otherwise the default URL gets the path rest/data/1/events and is marked as the
	 * fallback. It also records whether an override was set and therefore skipped.
	 */
	private BackendUrl getEventsBaseUrl(boolean useFallbackUrl) {
		// Try with urlOverride if set
		// If useFallbackUrl == true, doesn't matter what urlOverride is, we use the default url as a last resort
		if (!useFallbackUrl && StringUtils.hasText(urlOverride)) {
			return new BackendUrl(urlOverride, false, false);
		} else {
			Uri.Builder builder = Uri.parse(FunNetworks.replaceApps2Maybe("https://apps.example", FunNetworks.getUseApps2(context))).buildUpon();
			builder.appendPath("rest").appendPath("data").appendPath("1").appendPath("events");
			
			return new BackendUrl(builder.build().toString(), true, StringUtils.hasText(urlOverride));
		}
	}
	
	/**
	 * Posts the body as UTF-8 JSON with the FunNetworks user agent, and returns the response for
	 * the caller to check its status.
	 */
	private HttpResponse sendRequest(String url, String data) throws Exception {
		HttpPost request = new HttpPost(url);
		StringEntity body = new StringEntity(data, "UTF-8");
		request.setHeader("Content-Type", "application/json");
		request.setHeader("User-Agent", FunNetworks.getUserAgent());
		request.setEntity(body);
		
		HttpResponse response = httpClient.execute(request);
		
		int responseCode = response.getStatusLine().getStatusCode();
		Logger.verbose(TAG, "REST response code: " + responseCode + ", with reason: " + response.getStatusLine().getReasonPhrase());
		// The body is not needed; reading it frees the client's one connection for the next send.
		if (response.getEntity() != null) response.getEntity().consumeContent();
		
		return response;
	}
	
	/**
	 * Runs on the handler, so the close is queued after any tasks already waiting.
	 */
	private void dbCloseStart() {
		handler.postDelayed(dbCloser, DATABASE_CLOSE_AFTER_MS);
	}
	
	private void dbCloseStop() {
		handler.removeCallbacks(dbCloser);
	}
	
	public BigQueryEventDatabase getDatabase() {
		return database;
	}
	
	public long getPendingEventCount() {
		return pendingEventCount;
	}
	
	public String getUrlOverride() {
		return urlOverride;
	}
	
	public void setUrlOverride(String urlOverride) {
		this.urlOverride = urlOverride;
		Logger.debug(TAG, "urlOverride = " + this.urlOverride);
	}
	
	/**
	 * Describes the base URL for one send attempt and which retry case it belongs to.
	 */
	private class BackendUrl {
		private String baseUrl;
		
		/**
		 * Whether this is the default backend URL, used as the fallback.
		 */
		private boolean isFallbackUrl;
		
		/**
		 * Whether the default backend URL is used although a URL override was set.
		 */
		private boolean fellBackToDefaultUrl;
		
		public BackendUrl(String baseUrl, boolean isDefaultUrl, boolean fellBackToDefaultUrl) {
			super();
			
			this.baseUrl = baseUrl;
			// The constructor argument isDefaultUrl is stored as isFallbackUrl; both mean the
			// built-in default URL is being used.
			this.isFallbackUrl = isDefaultUrl;
			this.fellBackToDefaultUrl = fellBackToDefaultUrl;
		}
	}
}
