/*
 * Stand-in for the Bee7 SDK's Bee7ExternalOfferImpl (com.bee7.gamewall): an offer from another ad
 * network, shown as a wall tile and filled through its OfferCallback.
 */
package com.bee7.gamewall;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.bee7.gamewall.interfaces.Bee7ExternalOffer;
import com.bee7.sdk.publisher.appoffer.AppOffer;

public class Bee7ExternalOfferImpl implements AppOffer, Bee7ExternalOffer {

	private final String id;
	private final Drawable icon;
	private final String title;
	final String callToAction;
	final String body;
	final OfferCallback callback;
	private View iconLayout;

	private Bee7ExternalOfferImpl(String id, Drawable icon, String title, String callToAction,
			String body, OfferCallback callback) {
		this.id = id;
		this.icon = icon;
		this.title = title;
		this.callToAction = callToAction;
		this.body = body;
		this.callback = callback;
	}

	/** video tells a video offer in the real SDK; this wall shows every offer the same way. */
	public static AppOffer create(String id, Drawable icon, String title, boolean video,
			String callToAction, String body, OfferCallback callback) {
		return new Bee7ExternalOfferImpl(id, icon, title, callToAction, body, callback);
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public String getLocalizedName() {
		return title;
	}

	@Override
	public Drawable getIcon() {
		return icon;
	}

	@Override
	public View getIconLayout() {
		return iconLayout;
	}

	void setIconLayout(View iconLayout) {
		this.iconLayout = iconLayout;
	}
}
