package com.ixtenix.engine.store.settings;

import android.app.Activity;
import android.content.Context;

import com.ixtenix.funnetworks.game.GameCenter;
import com.ixtenix.funnetworks.game.GoogleGameCenter;
import com.ixtenix.talkingfriends.billing.PurchaseManager;
import com.ixtenix.talkingfriends.billing.dummy.DummyPurchaseManager;

/**
 * What a store build offers: its game center, push, offers, grid variant and purchase manager.
 * A store's settings class overrides what differs from these defaults.
 */
public class BaseStoreSettings {

	/** The game center of this store, or null when it has none. */
	public GameCenter getGameCenter(Activity activity) {
		// A store only needs to override useGameCenter to drop the game center.
		return useGameCenter() ? new GoogleGameCenter(activity) : null;
	}

	public boolean useGameCenter() {
		return true;
	}

	public boolean allowPush(Context context) {
		return true;
	}

	public boolean useOffers() {
		return false;
	}

	/** Suffix that selects this store's grid variant. */
	public String getMarketSpecificGridString() {
		return "";
	}

	public PurchaseManager getPurchaseManager(Activity activity) {
		// A new instance is made on each call.
		return new DummyPurchaseManager();
	}
}
