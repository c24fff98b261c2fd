package com.ixtenix.talkingfriends.offers;

import android.graphics.Bitmap;

import java.util.List;

/**
 * The app's offer provider: it keeps the points earned through offers until the app spends them.
 * The session manager reports them on each resume (AdManagerCallback.gotPoints), and the app
 * spends them once they reach the minimum.
 */
public class OfferProvider {

    public static final String PROVIDER_ID = "offers";

    /** The fewest points that are paid out; fewer are kept until more come in. */
    private static final int MIN_POINTS = 1;

    private int points;

    public String getProviderID() {
        return PROVIDER_ID;
    }

    public int getMinPoints() {
        // With a minimum of 1, any positive balance can be spent.
        return MIN_POINTS;
    }

    public synchronized int getPoints() {
        return points;
    }

    public synchronized void spendPoints(int amount) {
        // Floors at 0, so spending more than is held leaves no debt: 5 points minus 8 leaves 0.
        points = Math.max(0, points - amount);
    }

    /**
     * There is no offer network in this build: starting an offer counts as doing it, and its
     * points are earned at once.
     */
    public synchronized void startOffer(Offer offer) {
        // Synchronized with getPoints and spendPoints, so a reader never sees a half-done update.
        points += offer.points;
    }

    /**
     * The offers screen stays open after an offer is started.
     */
    public boolean shouldCloseOffers() {
        return false;
    }

    /**
     * One offer of the list: what to do to earn its points.
     */
    public static class Offer {
        public String title;
        public String requiredAction;
        public int points;
        public Bitmap thumb;

        /**
         * The bitmap is always held, so cachedOnly makes no difference.
         */
        public Bitmap getThumb(boolean cachedOnly) {
            return thumb;
        }

        public Bitmap getThumb() {
            return thumb;
        }
    }

    public interface OfferListener {
        void startOffersLoading();

        void offersLoaded(List<Offer> offers);
    }
}
