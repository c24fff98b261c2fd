/*
 * Bridges engine-callable game service requests (sign-in, scores, leaderboards, achievements) to a
 * GameCenter taken from the store settings. Each @EngineCallback runs its work on the UI thread
 * and first calls lateInit, which creates the GameCenter lazily. At that point lateInit replays
 * the main-activity lifecycle events queued in preInitEvents. Sign-in results arrive through the
 * EventBus in onEvent. onEvent updates signedIn, reports to the engine through "NativeInterface"
 * messages, and reopens a leaderboard or achievements screen whose open request led to the
 * sign-in. Engine ids are translated through the static SparseArrays, and unmapped ids show a
 * toast.
 */
package com.ixtenix.engine;

import android.util.SparseArray;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.stats.PlayerStats;
import com.google.android.gms.games.stats.Stats;
import com.ixtenix.engine.store.settings.BaseStoreSettings;
import com.ixtenix.funnetworks.analytics.bigquery.BigQueryEvent;
import com.ixtenix.funnetworks.game.GameCenter;
import com.ixtenix.funnetworks.game.GoogleGameCenter;
import com.ixtenix.funnetworks.util.Util;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ixtenix.talkingfriends.event.CommonEvents;
import com.ixtenix.talkingfriends.event.EventBus;
import com.ixtenix.talkingfriends.event.EventListener;

import java.util.LinkedHashSet;

import org.json.JSONObject;

public class EngineGameCenter implements EventListener {

	protected EngineHelper activity;
	/**
	 * Maps engine game ids to resource ids. activity.getString turns the resource id into the
	 * string id wherever one is needed.
	 */
	protected static SparseArray<Integer> gameCenterGameIds = new SparseArray<Integer>();
	protected static SparseArray<Integer> gameCenterAchIds = new SparseArray<Integer>();

	private GameCenter gameCenter;
	private boolean openAchievementsAfterSignIn = false;
	/**
	 * -1 means nothing is pending. Otherwise this holds the engine game id to reopen once sign-in
	 * succeeds.
	 */
	private int openLeaderboardsAfterSignInId = -1;
	/**
	 * Keeps arrival order. EventPair equality uses only the event id, so only the first event of
	 * each id is kept.
	 */
	private LinkedHashSet<EventPair> preInitEvents = new LinkedHashSet<EventPair>();
	/**
	 * volatile so that a read from another thread, such as an engine call to isSignedIn, sees the
	 * latest write from onEvent.
	 */
	private volatile boolean signedIn = false;
	/**
	 * Stays true from an open request until sign-in succeeds or fails, so a failed sign-in can
	 * report the dialog as cancelled.
	 */
	private boolean openingLeaderboard;
	private boolean openingAchievements;

	public EngineGameCenter(EngineHelper activity) {
		this.activity = activity;

		// LISTEN TO INTERESTING EVENTS
		EventBus.getInstance().addListener(CommonEvents.GAME_SIGN_IN_FAILED, this);
		EventBus.getInstance().addListener(CommonEvents.GAME_SIGN_IN_SUCCEEDED, this);
		EventBus.getInstance().addListener(CommonEvents.MAIN_ACTIVITY_ON_CREATE, this);
		EventBus.getInstance().addListener(CommonEvents.MAIN_ACTIVITY_ON_START, this);
		EventBus.getInstance().addListener(CommonEvents.MAIN_ACTIVITY_ON_RESUME, this);
	}

	public void lateInit() {
		// Must run on the UI thread. Every caller in this class reaches it through
		// runOnUiThreadCustom.
		Util.ensureUiThread();
		if (gameCenter == null) {
			this.gameCenter = getStoreSettings().getGameCenter(activity);
			// Events queued before the game center existed are replayed in arrival order. The cast
			// requires the game center to be an EventListener. Any exception from the cast or from
			// the handler is ignored, so the remaining events are still delivered.
			for (EventPair event : preInitEvents) {
				try {
					((EventListener) gameCenter).onEvent(event.eventId, event.data);
				} catch (Exception e) {
				}
			}
			// Once gameCenter is set, onEvent no longer queues events, so the set stays empty.
			preInitEvents.clear();
		}
	}

	public BaseStoreSettings getStoreSettings() {
		return activity.getSettings();
	}

	@EngineCallback
	public boolean isAvailable() {
		return getStoreSettings().useGameCenter();
	}

	@EngineCallback
	public boolean isSignedIn() {
		return signedIn;
	}

	@EngineCallback
	public String getPlayerId() {
		return gameCenter != null ? gameCenter.getPlayerId() : null;
	}

	@EngineCallback
	public void signIn() {
		EngineHelper.runOnUiThreadCustom(new Runnable() {

			@Override
			public void run() {
				lateInit();
				// A true result means the outcome arrives later as a GAME_SIGN_IN_* event. A false
				// result, or a missing game center, is reported to the engine as a cancelled
				// dialog right away.
				if (gameCenter != null && gameCenter.signIn()) {
					// Request will be handled in onEvent()
				} else {
					EngineHelper.sendMessage("NativeInterface", "_NativeDialogCancelled", "");
				}
			}
		});
	}

	@EngineCallback
	public void signOut() {
		EngineHelper.runOnUiThreadCustom(new Runnable() {

			@Override
			public void run() {
				lateInit();
				if (gameCenter != null) {
					gameCenter.signOut();
				}
			}
		});
	}

	@EngineCallback
	public void submitGameScore(final int gameId, final long score) {
		EngineHelper.runOnUiThreadCustom(new Runnable() {

			@Override
			public void run() {
				lateInit();
				// SparseArray.get returns null for an unmapped id, which leads to the toast
				// branch.
				Integer gameCenterGameId = gameCenterGameIds.get(gameId);
				if (gameCenterGameId != null) {
					if (gameCenter != null) {
						gameCenter.submitScore(gameCenterGameId, score, score);
						// After submitting, the current score is fetched and sent to the engine as
						// JSON. For gameId 3 and value 1200 the message is
						// {"gameHiScore":[{"id":"3","score":"1200"}]}; both values are turned into
						// strings.
						gameCenter.getScore(activity.getString(gameCenterGameId),
								new GameCenter.GameCenterCallback() {

									@Override
									public void callback(Object value) {
										JsonArray arr = new JsonArray();

										JsonObject obj = new JsonObject();
										obj.addProperty("id", "" + gameId);
										obj.addProperty("score", "" + value);
										arr.add(obj);

										JsonObject json = new JsonObject();
										json.add("gameHiScore", arr);

										String dataJ = json.toString();
										EngineHelper.sendMessage(
												"NativeInterface",
												"_OnHiScoreUpdate", dataJ);
									}
								});
					}
				} else {
					Toast.makeText(activity, "Undefined gameId: " + gameId, Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	@EngineCallback
	public void openLeaderboard(final int gameId) {
		EngineHelper.runOnUiThreadCustom(new Runnable() {

			@Override
			public void run() {
				lateInit();
				Integer gameCenterGameId = gameCenterGameIds.get(gameId);
				openingLeaderboard = true;
				// Without a game center nothing opens, so the engine is told the dialog was cancelled.
				if (gameCenterGameId != null && gameCenter == null) {
					EngineHelper.sendMessage("NativeInterface", "_NativeDialogCancelled", "");
					openingLeaderboard = false;
				} else if (gameCenterGameId != null) {
					// When this returns true, the engine game id is stored so onEvent reopens this
					// leaderboard after a successful sign-in.
					if (gameCenter.openLeaderboards(activity.getString(gameCenterGameId))) {
						openLeaderboardsAfterSignInId = gameId;
					}
				} else {
					EngineHelper.sendMessage("NativeInterface", "_NativeDialogCancelled", "");
					openingLeaderboard = false;
					Toast.makeText(activity, "Undefined gameId: " + gameId, Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	@EngineCallback
	public void openAchievements() {
		EngineHelper.runOnUiThreadCustom(new Runnable() {

			@Override
			public void run() {
				lateInit();
				// Without a game center nothing opens, so the engine is told the dialog was cancelled.
				if (gameCenter == null) {
					EngineHelper.sendMessage("NativeInterface", "_NativeDialogCancelled", "");
					return;
				}
				openingAchievements = true;
				// A true result schedules the achievements screen to reopen after a successful
				// sign-in.
				openAchievementsAfterSignIn = gameCenter.openAchievements();
			}
		});
	}

	@EngineCallback
	public void unlockAchievement(final int achId) {
		EngineHelper.runOnUiThreadCustom(new Runnable() {

			@Override
			public void run() {
				lateInit();
				Integer gameCenterAchId = gameCenterAchIds.get(achId);
				if (gameCenterAchId != null) {
					if (gameCenter != null) {
						gameCenter.unlockAchievement(gameCenterAchId);
					}
				} else {
					Toast.makeText(activity, "Undefined achId: " + achId, Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	@EngineCallback
	public void incrementAchievement(final int achId, final int steps, final float percent) {
		EngineHelper.runOnUiThreadCustom(new Runnable() {

			@Override
			public void run() {
				lateInit();
				Integer gameCenterAchId = gameCenterAchIds.get(achId);
				if (gameCenterAchId != null) {
					if (gameCenter != null) {
						gameCenter.incrementAchievement(gameCenterAchId, steps, percent);
					}
				} else {
					Toast.makeText(activity, "Undefined achId: " + achId, Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	@EngineCallback
	public void setAchievementSteps(final int achId, final int steps, final float percent) {
		EngineHelper.runOnUiThreadCustom(new Runnable() {

			@Override
			public void run() {
				lateInit();
				Integer gameCenterAchId = gameCenterAchIds.get(achId);
				if (gameCenterAchId != null) {
					if (gameCenter != null) {
						gameCenter.setAchievementSteps(gameCenterAchId, steps, percent);
					}
				} else {
					Toast.makeText(activity, "Undefined achId: " + achId, Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	@EngineCallback
	public boolean isGameCenterAppInstalled() {
		// All five checks must pass. The chain short-circuits, so the package, Play Services and
		// installed-app checks only run for a Google game center.
		return gameCenter != null
				&& gameCenter instanceof GoogleGameCenter
				&& Util.isO7SignedApp(activity, activity.getPackageName())
				&& GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity) == ConnectionResult.SUCCESS
				&& Util.isAppInstalled(activity, "com.google.android.play.games");
	}

	public void logPlayerStats() {
		if (gameCenter != null && gameCenter instanceof GoogleGameCenter && gameCenter.isConnected()) {
			try {
				// The second argument asks the Games API to force a reload instead of returning
				// cached stats.
				PendingResult<Stats.LoadPlayerStatsResult> result = Games.Stats.loadPlayerStats(((GoogleGameCenter) gameCenter).getApiClient(), true);
				result.setResultCallback(new ResultCallback<Stats.LoadPlayerStatsResult>() {
					@Override
					public void onResult(Stats.LoadPlayerStatsResult result) {
						Status status = result.getStatus();
						if (status.isSuccess()) {
							final PlayerStats stats = result.getPlayerStats();
							if (stats != null) {
								try {
									// The stats are logged as a "user-info"/"player-stats"
									// BigQuery event with the values as custom JSON. A JSON or
									// tracker failure is only printed.
									BigQueryEvent.Builder bqEvent = new BigQueryEvent.Builder("user-info", "player-stats");
									JSONObject obj = new JSONObject();
									obj.put("averageSessionLength", stats.getAverageSessionLength());
									obj.put("churnProbability", stats.getChurnProbability());
									obj.put("daysSinceLastPlayed", stats.getDaysSinceLastPlayed());
									obj.put("numberOfPurchases", stats.getNumberOfPurchases());
									obj.put("numberOfSessions", stats.getNumberOfSessions());
									obj.put("sessionPercentile", stats.getSessionPercentile());
									obj.put("spendPercentile", stats.getSpendPercentile());
									obj.put("spendProbability", stats.getSpendProbability());
									obj.put("highSpenderProbability", stats.getHighSpenderProbability());
									obj.put("totalSpendNext28Days", stats.getTotalSpendNext28Days());
									bqEvent.setCustomData(obj.toString());
									activity.getBqTracker().addEvent(bqEvent.build(activity));
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// /////////////////////////////////////////////////////////
	// EVENT LISTENER
	// /////////////////////////////////////////////////////////

	@Override
	public void onEvent(int eventId, Object eventData) {
		switch (eventId) {
			case CommonEvents.GAME_SIGN_IN_SUCCEEDED:
				signedIn = true;
				EngineHelper.sendMessage("NativeInterface", "_OnSignIn", "");

				// open post sign-in dialogs
				if (openLeaderboardsAfterSignInId != -1) {
					// This sends the engine game id stored by openLeaderboard back through the
					// full open path.
					openLeaderboard(openLeaderboardsAfterSignInId);
					openLeaderboardsAfterSignInId = -1;
				}

				if (openAchievementsAfterSignIn) {
					openAchievements();
					openAchievementsAfterSignIn = false;
				}
				openingLeaderboard = false;
				openingAchievements = false;
			break;

			case CommonEvents.GAME_SIGN_IN_FAILED:
				signedIn = false;
				EngineHelper.sendMessage("NativeInterface", "_OnSignOut", "");

				// clear post sign-in dialogs that should not be open anymore
				openAchievementsAfterSignIn = false;
				openLeaderboardsAfterSignInId = -1;
				// The engine is told of a cancellation only when a leaderboard or achievements
				// open was in progress.
				if (openingLeaderboard || openingAchievements) {
					EngineHelper.sendMessage("NativeInterface", "_NativeDialogCancelled", "");
				}
				openingLeaderboard = false;
				openingAchievements = false;
				break;

			// queued until the game center is created in lateInit()
			case CommonEvents.MAIN_ACTIVITY_ON_CREATE:
			case CommonEvents.MAIN_ACTIVITY_ON_START:
			case CommonEvents.MAIN_ACTIVITY_ON_RESUME:
				// Lifecycle events are queued only while no game center exists. Later ones are not
				// acted on here.
				if (gameCenter == null) {
					preInitEvents.add(new EventPair(eventId, eventData));
				}
			break;

			default:
				// Only the five event ids registered in the constructor are expected. Any other id
				// throws.
				throw new IllegalStateException("Unknown eventId=" + eventId);
		}
	}

}
