/* Stand-in for Google Play Games' Leaderboards API (see Games for the local data). */
package com.google.android.gms.games.leaderboard;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;

public interface Leaderboards {

	interface LoadPlayerScoreResult extends Result {
		/** The player's score, or null when the player has none on that leaderboard. */
		LeaderboardScore getScore();
	}

	void submitScore(GoogleApiClient client, String leaderboardId, long score);

	PendingResult<LoadPlayerScoreResult> loadCurrentPlayerLeaderboardScore(GoogleApiClient client, String leaderboardId,
			int span, int leaderboardCollection);

	Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId);
}
