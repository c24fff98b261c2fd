/*
 * Stand-in for the Bee7 SDK's Bee7InnerAppImpl (com.bee7.gamewall): a minigame inside the game,
 * shown as a wall tile; tapping it calls the game's callable.
 */
package com.bee7.gamewall;

import android.graphics.drawable.Drawable;

import com.bee7.sdk.publisher.appoffer.AppOffer;

import java.util.concurrent.Callable;

public class Bee7InnerAppImpl implements AppOffer {

	private final String id;
	private final Drawable icon;
	private final String name;
	private final Callable<Boolean> onClick;
	private final boolean highlighted;

	/** order and tag are the real SDK's sort position and extra data; this wall keeps list order. */
	public Bee7InnerAppImpl(String id, Drawable icon, String name, Callable<Boolean> onClick,
			boolean highlighted, int order, Object tag) {
		this.id = id;
		this.icon = icon;
		this.name = name;
		this.onClick = onClick;
		this.highlighted = highlighted;
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public String getLocalizedName() {
		return name;
	}

	@Override
	public Drawable getIcon() {
		return icon;
	}

	boolean isHighlighted() {
		return highlighted;
	}

	/** Runs the game's callable; a failing one is reported as not started. */
	boolean start() {
		try {
			Boolean started = onClick.call();
			return started == null || started;
		} catch (Exception e) {
			android.util.Log.w("Bee7InnerAppImpl", "minigame " + id + " failed to start", e);
			return false;
		}
	}
}
