package com.ixtenix.talkingfriends.offers;

/**
 * The app's side of the offers: how many offer points make one unit of the game's currency.
 */
public interface OffersCallback {
    /**
     * How many offer points make one currency unit; e.g. 10 means 100 points are 10 units.
     */
    int offersPointsDivisor();
}
