/*
 * Stand-in for the Bee7 SDK's game-wall callbacks (com.bee7.gamewall.interfaces): how the wall
 * tells the app about its state, its banner notifications and the rewards it grants.
 */
package com.bee7.gamewall.interfaces;

import com.bee7.sdk.common.Reward;

public interface Bee7GameWallManager {

	/** The wall would like to be opened (its banner was tapped while it was closed). */
	void onGameWallShowRequest();

	/** A reward waits in a banner notification; the app shows it with showBannerNotification. */
	void onBannerNotificationShowRequest();

	void onBannerNotificationClick();

	void onBannerNotificationVisibilityChanged(boolean visible);

	/** The wall is about to close; true when the app closes it itself, false lets the wall close. */
	boolean onGameWallWillClose();

	/** The wall (isGameWall) or one of its other views (an offer view) was shown or hidden. */
	void onVisibleChange(boolean visible, boolean isGameWall);

	void onReportingId(String reportingId, long configTimestamp);

	/** The wall got or lost something to show. */
	void onAvailableChange(boolean available);

	/** An offer was completed; the reward belongs to the player. */
	void onGiveReward(Reward reward);
}
