/*
 * Stand-in for the Bee7 SDK's BannerNotificationPosition (com.bee7.gamewall.enums): where a banner
 * notification slides in.
 */
package com.bee7.gamewall.enums;

public enum BannerNotificationPosition {
	TOP_DOWN, BOTTOM_UP
}
