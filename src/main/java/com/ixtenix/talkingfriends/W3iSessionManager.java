package com.ixtenix.talkingfriends;

import com.ixtenix.funnetworks.util.Logger;
import com.ixtenix.talkingfriends.ad.AdInterfaces;
import com.ixtenix.talkingfriends.offers.OfferProvider;
import com.ixtenix.talkingfriends.offers.Offers;

/**
 * The offers session: each time the app comes to the front, the points earned through offers
 * are reported to the app (gotPoints), which spends them.
 */
public class W3iSessionManager {

    private static final String TAG = "W3iSessionManager";

    private final AdInterfaces.AdManagerCallback callback;

    public W3iSessionManager(AdInterfaces.AdManagerCallback callback) {
        this.callback = callback;
    }

    public void onResume() {
        OfferProvider provider = Offers.provider;
        // With no provider or offers off, nothing is reported.
        if (provider == null || !callback.useOffers()) {
            return;
        }
        int points = provider.getPoints();
        Logger.debug(TAG, "offer points = " + points);
        // Zero or negative points are only logged; gotPoints hears only a positive count.
        if (points > 0) {
            callback.gotPoints(provider, points);
        }
    }

    public void onPause() {
        // Pausing keeps no state.
        Logger.debug(TAG, "offers session paused");
    }
}
