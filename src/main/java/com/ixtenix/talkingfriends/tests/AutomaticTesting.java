package com.ixtenix.talkingfriends.tests;

/**
 * Providers chosen for automatic ad testing (the engine's setAdProvider). A chosen provider wins
 * over the grid's list until it is set back to null.
 */
public class AutomaticTesting {

    /**
     * Volatile, so a value set on the test engine's thread is seen by the thread loading ads.
     */
    private static volatile String selectedBannerProvider;
    private static volatile String selectedInterstitialProvider;

    /**
     * Null clears the choice and hands control back to the grid's list.
     */
    public static void setSelectedBannerProvider(String provider) {
        selectedBannerProvider = provider;
    }

    public static String getSelectedBannerProvider() {
        return selectedBannerProvider;
    }

    public static void setSelectedInterstitialProvider(String provider) {
        selectedInterstitialProvider = provider;
    }

    public static String getSelectedInterstitialProvider() {
        return selectedInterstitialProvider;
    }
}
