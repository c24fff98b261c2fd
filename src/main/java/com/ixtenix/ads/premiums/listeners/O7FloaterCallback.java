/*
 * Declares what the ad code asks of the host app: yes/no checks, position and keyword-set
 * matching, a SoftNewsManager, and back-press listener registration.
 */
package com.ixtenix.ads.premiums.listeners;

import com.ixtenix.funnetworks.news.SoftNewsManager;
import com.ixtenix.talkingfriends.ad.AdManager;

import java.util.Set;

/**
 * O7FloaterCallback - provides communication with calling program
 */
public interface O7FloaterCallback {
    boolean canShowFloaters();

    boolean canShowFullPageAd();

    boolean isFloater(Set<String> keywords);

    boolean positionInKeywords(String position, Set<String> keywords);

    boolean ignoreInterstitialLoadInterval();

    SoftNewsManager getSoftNewsManager();

    /**
     * Set, remove and add are separate calls; how set differs from add is left to the
     * implementation.
     */
    void setOnBackPressedListener(AdManager.OnBackPressedListener backPressedListener);
    void removeOnBackPressedListener(AdManager.OnBackPressedListener backPressedListener);
    void addOnBackPressedListener(AdManager.OnBackPressedListener backPressedListener);
}
