package com.ixtenix.talkingfriends.ad.postitial;

/**
 * Implemented by the host app: it decides when a postitial may be shown and hears when one was
 * retrieved or shown.
 */
public interface PostitialCallback {

    /**
     * O7Postitial asks this both on resume, to retrieve, and on pause, to show.
     */
    boolean canShowPostitial();

    void postitialShown();

    void postitialRetrieved();
}
