package com.ixtenix.funnetworks.grid;

import android.content.SharedPreferences;
import android.view.View;

import com.ixtenix.engine.AppVersion;
import com.ixtenix.funnetworks.util.Logger;
import com.ixtenix.funnetworks.util.Util;

/**
 * Decides when the grid is downloaded and what follows: a check downloads when it is due (every
 * GRID_CHECK_INTERVAL_MILLIS, the debug interval in non-RC builds, or at the grid's nextGridTs),
 * on a push, when forced or when there is no grid yet. After a download the time is kept as
 * lastGridDownload (only when a new grid was stored) and OnGridReadyCallback fires.
 */
public class GridSetup {

	private static final String TAG = "GridSetup";

	/**
	 * Static, so only one download runs at a time across all instances. checkGrid sets it and
	 * downloadFinished clears it.
	 */
	private static volatile boolean downloadRunning;

	private final GridManager gridManager;
	private long downloadStartedAt;
	private boolean gridReadyFired;

	public GridSetup(GridManager gridManager) {
		this.gridManager = gridManager;
	}

	/** True from the start of a grid download until downloadFinished. */
	public static boolean gridDownloadRunning() {
		return downloadRunning;
	}

	/**
	 * A push or force skips the due check, but no check gets past a running download.
	 */
	public void checkGrid(boolean gotPushNotification, String pid, boolean force) {
		if (downloadRunning) {
			Logger.debug(TAG, "Grid download already running");
			return;
		}
		if (!force && !gotPushNotification && !isDue()) {
			Logger.debug(TAG, "Grid is fresh");
			// Without a download, ready fires at most once per instance; later fresh checks stay
			// quiet.
			if (!gridReadyFired && Util.haveData(gridManager.activity, GridManager.FILE_JSON_RESPONSE)) {
				// the stored providers apply at start, as they do before a download
				GridManager.setupAdProviders(gridManager.adProvidersCallback, gridManager.activity, false);
				fireGridReady();
			}
			return;
		}
		// Set before setupGrid, so a check made meanwhile returns. downloadStartedAt is later
		// compared with the file's modification time.
		downloadRunning = true;
		downloadStartedAt = System.currentTimeMillis();
		gridManager.setupGrid(gotPushNotification, pid);
	}

	private boolean isDue() {
		if (!Util.haveData(gridManager.activity, GridManager.FILE_JSON_RESPONSE)) {
			return true;
		}
		SharedPreferences settings = gridManager.activity.getSharedPreferences(GridManager.PREFS, 0);
		long now = System.currentTimeMillis();
		long nextGridTs = 0;
		try {
			nextGridTs = Long.parseLong(settings.getString("nextGridTs", "0"));
		} catch (NumberFormatException e) {
			// not a time: the interval decides
		}
		// A positive nextGridTs replaces the interval, e.g. now 1000 and nextGridTs 1500 is not
		// due.
		if (nextGridTs > 0) {
			return now >= nextGridTs;
		}
		long lastGridDownload = settings.getLong("lastGridDownload", 0);
		// E.g. interval 3600000, lastGridDownload 1000 and now 3601000: due.
		long interval = AppVersion.RC ? GridManager.GRID_CHECK_INTERVAL_MILLIS
				: GridManager.gridCheckIntervalMillisDebug;
		// a clock set back also makes the grid due
		return now - lastGridDownload >= interval || now < lastGridDownload;
	}

	/** Called once per download, when the grid was stored or all attempts failed. */
	public void downloadFinished() {
		// A file modified at or after the start counts as new. Otherwise lastGridDownload stays as
		// it was, so the grid stays due.
		boolean stored = Util.lastModifiedData(gridManager.activity, GridManager.FILE_JSON_RESPONSE) >= downloadStartedAt;
		if (stored) {
			gridManager.activity.getSharedPreferences(GridManager.PREFS, 0).edit()
					.putLong("lastGridDownload", System.currentTimeMillis()).commit();
		}
		Logger.debug(TAG, "Grid download finished, new grid stored: " + stored);
		// Cleared before the ready callback, so a check made from it is not turned away.
		downloadRunning = false;
		// Fires even when nothing new was stored, as long as an older grid is on the disk.
		if (Util.haveData(gridManager.activity, GridManager.FILE_JSON_RESPONSE)) {
			fireGridReady();
		}
	}

	private void fireGridReady() {
		gridReadyFired = true;
		gridManager.activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				GridManager.OnGridReadyCallback callback = gridManager.getOnGridReadyCallback();
				if (callback != null) {
					callback.onGridReady();
				}
			}
		});
	}

	/** Shows the grid button once the grid has something to show (a grid page or buttons). */
	public void showGridButton() {
		// The button may be missing from the layout; then nothing is shown.
		SharedPreferences settings = gridManager.activity.getSharedPreferences(GridManager.PREFS, 0);
		if (!settings.contains("gridHtmlUrl") && !settings.contains("buttons")) {
			return;
		}
		gridManager.activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				View button = gridManager.activity.findViewById(gridManager.gridButtonId);
				if (button != null) {
					button.setVisibility(View.VISIBLE);
				}
			}
		});
	}
}
