/*
 * Stand-in for Google Play Games (com.google.android.gms.games.Games). A plain local service for
 * the one local player: best leaderboard scores and achievement steps are kept in memory for the
 * process, and the leaderboard/achievement screens are plain intents. Like the real API, every call
 * needs a connected client.
 */
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.android.gms.games.stats.PlayerStats;
import com.google.android.gms.games.stats.Stats;

import java.util.HashMap;
import java.util.Map;

/**
 * Unlike Play Games, nothing is sent to a server: loadCurrentPlayerLeaderboardScore ignores span
 * and collection and returns the one best score kept per leaderboard, and loadPlayerStats ignores
 * forceReload.
 */
public final class Games {

	public static final String LOCAL_PLAYER_ID = "local-player";
	public static final String ACTION_SHOW_LEADERBOARD = "com.google.android.gms.games.SHOW_LEADERBOARD";
	public static final String ACTION_SHOW_ACHIEVEMENTS = "com.google.android.gms.games.SHOW_ACHIEVEMENTS";
	public static final String EXTRA_LEADERBOARD_ID = "com.google.android.gms.games.LEADERBOARD_ID";

	private static final Map<String, Long> bestScores = new HashMap<String, Long>();
	private static final Map<String, Integer> achievementSteps = new HashMap<String, Integer>();

	private Games() {
	}

	static void checkConnected(GoogleApiClient client) {
		if (client == null || !client.isConnected()) {
			throw new IllegalStateException("GoogleApiClient is not connected yet.");
		}
	}

	/**
	 * Here signing out also disconnects the client, so later calls throw until connect succeeds
	 * again; Play Games' signOut returns a PendingResult and leaves disconnecting to the caller.
	 */
	public static void signOut(GoogleApiClient client) {
		checkConnected(client);
		client.disconnect();
	}

	public static final Players Players = new Players() {
		@Override
		public String getCurrentPlayerId(GoogleApiClient client) {
			checkConnected(client);
			return LOCAL_PLAYER_ID;
		}
	};

	public static final Leaderboards Leaderboards = new Leaderboards() {
		@Override
		public void submitScore(GoogleApiClient client, String leaderboardId, long score) {
			checkConnected(client);
			synchronized (bestScores) {
				Long best = bestScores.get(leaderboardId);
				if (best == null || score > best) {
					bestScores.put(leaderboardId, score);
				}
			}
		}

		@Override
		public PendingResult<LoadPlayerScoreResult> loadCurrentPlayerLeaderboardScore(GoogleApiClient client,
				String leaderboardId, int span, int leaderboardCollection) {
			checkConnected(client);
			final Long best;
			synchronized (bestScores) {
				best = bestScores.get(leaderboardId);
			}
			return new PendingResult<LoadPlayerScoreResult>(new LoadPlayerScoreResult() {
				@Override
				public Status getStatus() {
					return Status.SUCCESS;
				}

				@Override
				public LeaderboardScore getScore() {
					return best == null ? null : new LeaderboardScore(best);
				}
			});
		}

		@Override
		public Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
			checkConnected(client);
			return new Intent(ACTION_SHOW_LEADERBOARD).putExtra(EXTRA_LEADERBOARD_ID, leaderboardId);
		}
	};

	public static final Achievements Achievements = new Achievements() {
		@Override
		public void unlock(GoogleApiClient client, String id) {
			setAtLeast(client, id, Integer.MAX_VALUE);
		}

		@Override
		public void increment(GoogleApiClient client, String id, int numSteps) {
			checkConnected(client);
			synchronized (achievementSteps) {
				Integer steps = achievementSteps.get(id);
				// Steps are not capped at a total here, unlike Play Games, which stops at the
				// achievement's step count.
				achievementSteps.put(id, (steps == null ? 0 : steps) + numSteps);
			}
		}

		@Override
		public void setSteps(GoogleApiClient client, String id, int numSteps) {
			setAtLeast(client, id, numSteps);
		}

		@Override
		public Intent getAchievementsIntent(GoogleApiClient client) {
			checkConnected(client);
			return new Intent(ACTION_SHOW_ACHIEVEMENTS);
		}

		private void setAtLeast(GoogleApiClient client, String id, int numSteps) {
			checkConnected(client);
			synchronized (achievementSteps) {
				Integer steps = achievementSteps.get(id);
				if (steps == null || numSteps > steps) {
					achievementSteps.put(id, numSteps);
				}
			}
		}
	};

	public static final Stats Stats = new Stats() {
		@Override
		public PendingResult<LoadPlayerStatsResult> loadPlayerStats(GoogleApiClient client, boolean forceReload) {
			checkConnected(client);
			final PlayerStats stats = new PlayerStats(1);
			return new PendingResult<LoadPlayerStatsResult>(new LoadPlayerStatsResult() {
				@Override
				public Status getStatus() {
					return Status.SUCCESS;
				}

				@Override
				public PlayerStats getPlayerStats() {
					return stats;
				}
			});
		}
	};
}
