package com.ixtenix.funnetworks.game;

/**
 * A store's game service: sign-in, leaderboards and achievements. Sign-in results are not returned
 * but fired on the EventBus (-501 signed in, -500 sign-in failed or signed out), so an
 * implementation also listens to the activity lifecycle events it is handed.
 */
public interface GameCenter {

	/** Answer of an asynchronous read, on the UI thread. */
	interface GameCenterCallback {
		/**
		 * The type of value depends on the call; getScore hands its score as a long.
		 */
		void callback(Object value);
	}

	/** The signed-in player's id, or null when nobody is signed in. */
	String getPlayerId();

	/** Starts signing in; true when the request was started and its result will be fired. */
	boolean signIn();

	/**
	 * Also fired as -500, so listeners cannot tell a sign-out from a failed sign-in.
	 */
	void signOut();

	boolean isConnected();

	/** Submits the score to the leaderboard whose id is the string resource leaderboardResId. */
	void submitScore(int leaderboardResId, long score, long hiScore);

	/** Reads the player's best score on the leaderboard; the callback gets it, or 0 when none. */
	void getScore(String leaderboardId, GameCenterCallback callback);

	/** Opens the leaderboard; true means sign-in is needed first and was started. */
	boolean openLeaderboards(String leaderboardId);

	/** Opens the achievements; true means sign-in is needed first and was started. */
	boolean openAchievements();

	/**
	 * achievementResId is a string resource holding the achievement's id, as for submitScore.
	 */
	void unlockAchievement(int achievementResId);

	void incrementAchievement(int achievementResId, int steps, float percent);

	/**
	 * Sets the count to steps, where incrementAchievement adds steps to it.
	 */
	void setAchievementSteps(int achievementResId, int steps, float percent);
}
