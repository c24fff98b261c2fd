/*
 * A no-op offers layer. init puts a new OfferProvider in the public static provider field, and
 * every other method does nothing or returns false or null. Callers therefore see no own UI, no UI
 * start, no points divisor and no last unlock or GC action.
 */
package com.ixtenix.talkingfriends.offers;

import android.content.Context;

public class Offers implements OffersCommon {

    public static OfferProvider provider;
    private static final String TAG = Offers.class.getName();

    public static final String[] PROVIDER_NAMES = new String[] {
            "None available"
    };

    public static synchronized void registerExchangeRateDenominator(String offersProvider, int exchangeRateDenominator) {
    }

    public static synchronized void init(Context context) {
        // Each init call replaces provider with a fresh instance; until the first call the field
        // is null.
        provider = new OfferProvider();
    }

    public static synchronized void onResume() {
    }

    public static void loadOffers(String offerID, OfferProvider.OfferListener listener) {
    }

    public static void preloadOffers(String offerID, OfferProvider.OfferListener listener) {
    }

    public static void setCurrActionIsUnlock() {
    }

    public static void setCurrActionIsGC() {
    }

    public static boolean wasLastActionUnlock() {
        return false;
    }

    public static boolean wasLastActionGC() {
        return false;
    }

    public static boolean hasOwnUI() {
        return false;
    }

    public static boolean usePointsDivisor() {
        return false;
    }

    public static OffersCallback getOffersCallback() {
        return null;
    }

    public static boolean startUI() {
        return false;
    }
}
