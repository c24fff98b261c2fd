/*
 * Wraps one GoogleApiClient built for the activity and follows the activity's lifecycle through
 * EventBus events: each start connects, but only when the auto sign-in preference is set, and each
 * stop disconnects. Connection outcomes arrive asynchronously in onConnected or
 * onConnectionFailed, which set that preference and fire the bus events; signIn only starts a
 * connection or replays onConnected. Score and achievement writes and score reads do nothing while
 * not connected. Games screens are opened with one request code, so a sign-out made inside them is
 * caught in the activity result event.
 */
package com.ixtenix.funnetworks.game;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.ixtenix.funnetworks.util.Logger;
import com.ixtenix.funnetworks.util.Util;
import com.ixtenix.talkingfriends.event.ActivityResult;
import com.ixtenix.talkingfriends.event.CommonEvents;
import com.ixtenix.talkingfriends.event.EventBus;
import com.ixtenix.talkingfriends.event.EventListener;

/**
 * GameCenter over Google Play Games. A player who signed in once is signed in again when the
 * activity starts; signing out turns that off. Sign-in results are fired as GAME_SIGN_IN_SUCCEEDED
 * and GAME_SIGN_IN_FAILED (also used for sign-out).
 */
public class GoogleGameCenter implements GameCenter, EventListener, GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener {

	private static final String TAG = "GoogleGameCenter";
	/**
	 * Key in the app's shared preferences; it reads false until the first successful connection,
	 * so a fresh install does not connect on start.
	 */
	private static final String PREF_AUTO_SIGN_IN = "GoogleGameCenter.autoSignIn";
	/**
	 * Tags every games screen opened by openScreen; onEvent matches it with
	 * RESULT_RECONNECT_REQUIRED to detect a sign-out made there.
	 */
	private static final int RC_GAMES_SCREEN = 9001;
	/** Result code of a games screen where the player signed out. */
	private static final int RESULT_RECONNECT_REQUIRED = 10001;

	private final Activity activity;
	private final GoogleApiClient apiClient;

	public GoogleGameCenter(Activity activity) {
		this.activity = activity;
		apiClient = new GoogleApiClient.Builder(activity).addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this).build();

		// These three events are the only ones onEvent acts on; the connection follows the
		// activity only through them.
		EventBus.getInstance().addListener(CommonEvents.MAIN_ACTIVITY_ON_START, this);
		EventBus.getInstance().addListener(CommonEvents.MAIN_ACTIVITY_ON_STOP, this);
		EventBus.getInstance().addListener(CommonEvents.MAIN_ACTIVITY_ON_ACTIVITY_RESULT_AFTER_RESUME, this);
	}

	public GoogleApiClient getApiClient() {
		return apiClient;
	}

	private boolean isAutoSignIn() {
		return Util.getAppSharedPreferences(activity).getBoolean(PREF_AUTO_SIGN_IN, false);
	}

	private void setAutoSignIn(boolean autoSignIn) {
		Util.getAppSharedPreferences(activity).edit().putBoolean(PREF_AUTO_SIGN_IN, autoSignIn).apply();
	}

	@Override
	public void onEvent(int eventId, Object eventData) {
		switch (eventId) {
			case CommonEvents.MAIN_ACTIVITY_ON_START:
				if (isAutoSignIn()) {
					// connect returns at once; the outcome comes later in onConnected or
					// onConnectionFailed.
					apiClient.connect();
				}
				break;
			case CommonEvents.MAIN_ACTIVITY_ON_STOP:
				// The preference is left as it is, so the next start reconnects a player who had
				// signed in.
				apiClient.disconnect();
				break;
			case CommonEvents.MAIN_ACTIVITY_ON_ACTIVITY_RESULT_AFTER_RESUME:
				// The data of this event is expected to be an ActivityResult; any other object
				// would make the cast throw.
				ActivityResult ar = (ActivityResult) eventData;
				if (ar.getRequestCode() == RC_GAMES_SCREEN && ar.getResultCode() == RESULT_RECONNECT_REQUIRED) {
					// the player signed out inside the games screen
					signOut();
				}
				break;
			default:
				// create and resume need nothing here
				break;
		}
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		Logger.debug(TAG, "signed in as " + getPlayerId());
		// Setting the flag here is what makes later starts reconnect without asking.
		setAutoSignIn(true);
		EventBus.getInstance().fireEvent(CommonEvents.GAME_SIGN_IN_SUCCEEDED);
	}

	@Override
	public void onConnectionSuspended(int cause) {
		// Reconnects quietly; no sign-in event is fired for a suspension.
		apiClient.connect();
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		Logger.warning(TAG, "sign-in failed: " + result);
		// Clearing the flag stops later starts from retrying a sign-in that failed.
		setAutoSignIn(false);
		EventBus.getInstance().fireEvent(CommonEvents.GAME_SIGN_IN_FAILED);
	}

	@Override
	public String getPlayerId() {
		return isConnected() ? Games.Players.getCurrentPlayerId(apiClient) : null;
	}

	@Override
	public boolean signIn() {
		if (isConnected()) {
			// Already connected: replaying onConnected still fires the success event the caller
			// waits for, so signIn returns true in both branches.
			onConnected(null);
		} else {
			apiClient.connect();
		}
		return true;
	}

	@Override
	public void signOut() {
		setAutoSignIn(false);
		if (isConnected()) {
			Games.signOut(apiClient);
		}
		apiClient.disconnect();
		// Sign-out reuses the failure event, so listeners treat it as being signed out.
		EventBus.getInstance().fireEvent(CommonEvents.GAME_SIGN_IN_FAILED);
	}

	@Override
	public boolean isConnected() {
		return apiClient.isConnected();
	}

	@Override
	public void submitScore(int leaderboardResId, long score, long hiScore) {
		if (!isConnected()) {
			return;
		}
		String leaderboardId = activity.getString(leaderboardResId);
		// The larger of the two is sent, e.g. score 120 and hiScore 300 submit 300.
		Games.Leaderboards.submitScore(apiClient, leaderboardId, Math.max(score, hiScore));
	}

	@Override
	public void getScore(String leaderboardId, final GameCenterCallback callback) {
		if (!isConnected()) {
			return;
		}
		Games.Leaderboards.loadCurrentPlayerLeaderboardScore(apiClient, leaderboardId,
				LeaderboardVariant.TIME_SPAN_ALL_TIME, LeaderboardVariant.COLLECTION_PUBLIC).setResultCallback(
				new ResultCallback<Leaderboards.LoadPlayerScoreResult>() {
					@Override
					public void onResult(Leaderboards.LoadPlayerScoreResult result) {
						if (result.getStatus().isSuccess()) {
							// The callback runs only on a successful read; a missing score gives
							// 0L, and a failed read or no connection leaves it uncalled.
							callback.callback(result.getScore() != null ? result.getScore().getRawScore() : 0L);
						}
					}
				});
	}

	@Override
	public boolean openLeaderboards(String leaderboardId) {
		if (!isConnected()) {
			signIn();
			// True tells the caller the screen was not opened; it can open it again after the
			// success event.
			return true;
		}
		openScreen(Games.Leaderboards.getLeaderboardIntent(apiClient, leaderboardId));
		return false;
	}

	@Override
	public boolean openAchievements() {
		if (!isConnected()) {
			signIn();
			return true;
		}
		openScreen(Games.Achievements.getAchievementsIntent(apiClient));
		return false;
	}

	private void openScreen(Intent intent) {
		try {
			// The screen's result returns through MAIN_ACTIVITY_ON_ACTIVITY_RESULT_AFTER_RESUME,
			// handled in onEvent.
			activity.startActivityForResult(intent, RC_GAMES_SCREEN);
		} catch (ActivityNotFoundException e) {
			Logger.warning(TAG, "no games screen: " + e.getMessage());
		}
	}

	@Override
	public void unlockAchievement(int achievementResId) {
		if (isConnected()) {
			Games.Achievements.unlock(apiClient, activity.getString(achievementResId));
		}
	}

	@Override
	public void incrementAchievement(int achievementResId, int steps, float percent) {
		if (isConnected()) {
			// increment adds steps to the achievement's progress, while setAchievementSteps below
			// sets the progress to the given count.
			Games.Achievements.increment(apiClient, activity.getString(achievementResId), steps);
		}
	}

	@Override
	public void setAchievementSteps(int achievementResId, int steps, float percent) {
		if (isConnected()) {
			Games.Achievements.setSteps(apiClient, activity.getString(achievementResId), steps);
		}
	}
}
