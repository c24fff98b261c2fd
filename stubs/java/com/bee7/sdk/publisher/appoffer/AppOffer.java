/*
 * Stand-in for the Bee7 SDK's AppOffer (com.bee7.sdk.publisher.appoffer): one tile on the game
 * wall.
 */
package com.bee7.sdk.publisher.appoffer;

import android.graphics.drawable.Drawable;

public interface AppOffer {

	String getId();

	String getLocalizedName();

	/** May be null; the wall then shows its default icon. */
	Drawable getIcon();
}
