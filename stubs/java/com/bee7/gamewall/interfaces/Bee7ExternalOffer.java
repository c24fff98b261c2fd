/*
 * Stand-in for the Bee7 SDK's Bee7ExternalOffer (com.bee7.gamewall.interfaces): a wall tile whose
 * content comes from another ad network; the app fills and tracks it through OfferCallback.
 */
package com.bee7.gamewall.interfaces;

import android.view.View;

public interface Bee7ExternalOffer {

	interface OfferCallback {
		/** The tile view was (re)built. */
		void onUpdate(Bee7ExternalOffer externalOffer);

		/** The tile was shown on the open wall. */
		void onImpression(Bee7ExternalOffer externalOffer);

		/** The offer view is closing; true lets the wall close it. */
		boolean onClose(Bee7ExternalOffer externalOffer);

		/** The tile was tapped. */
		void onClick(Bee7ExternalOffer externalOffer);
	}

	/** The tile view on the wall, or null before the wall built it. */
	View getIconLayout();
}
