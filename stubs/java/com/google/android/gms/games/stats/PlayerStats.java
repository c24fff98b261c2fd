/*
 * Stand-in for Google Play Games' PlayerStats. The local player has no history: counts come from
 * this one session, predictions are UNSET_VALUE as the real service answers for unknown values.
 */
package com.google.android.gms.games.stats;

public class PlayerStats {
	public static final float UNSET_VALUE = -1.0f;

	private final int numberOfSessions;

	public PlayerStats(int numberOfSessions) {
		this.numberOfSessions = numberOfSessions;
	}

	public float getAverageSessionLength() {
		return UNSET_VALUE;
	}

	public float getChurnProbability() {
		return UNSET_VALUE;
	}

	public int getDaysSinceLastPlayed() {
		return 0;
	}

	public int getNumberOfPurchases() {
		return 0;
	}

	public int getNumberOfSessions() {
		return numberOfSessions;
	}

	public float getSessionPercentile() {
		return UNSET_VALUE;
	}

	public float getSpendPercentile() {
		return UNSET_VALUE;
	}

	public float getSpendProbability() {
		return UNSET_VALUE;
	}

	public float getHighSpenderProbability() {
		return UNSET_VALUE;
	}

	public float getTotalSpendNext28Days() {
		return UNSET_VALUE;
	}
}
