package com.ixtenix.talkingfriends.ad;

/**
 * Settings of the legacy ad providers, set by the app before the ads start.
 */
public class AdParams {

    /**
     * The house ("offline") provider: it needs no network and shows the app's own art.
     */
    public static class O7Offline {
        /**
         * Drawable backgrounds the house banner cycles through; empty means a plain banner.
         */
        public static int[] bgndRes = new int[0];
    }
}
