/*
 * Declares the contracts through which the ad code and the hosting app talk; it has no behaviour
 * of its own. AdManagerCallback is the wide one: the ad side uses it to reach the host's Activity,
 * preferences and session manager, to ask gating questions such as whether premium or interstitial
 * ads may appear, to report loads, shows and earned points, and to register listeners and
 * intercepts typed in AdManager. The smaller nested interfaces are single-purpose hooks for label
 * height, floater visibility, back presses, activity starts, content-view lookup, window focus and
 * interstitial outcomes.
 */
package com.ixtenix.talkingfriends.ad;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.ixtenix.talkingfriends.W3iSessionManager;
import com.ixtenix.talkingfriends.clips.ClipProvider;
import com.ixtenix.talkingfriends.offers.OfferProvider;

import java.util.Set;

public interface AdInterfaces {

    /**
     * Receives only the new label height, not the old one, so a listener that needs the size of
     * the change must keep the previous value itself.
     */
    public static interface AdLabelListener {
        public void adLabelHeightChanged(int newHeight);
    }

    /**
     * Implemented by the host. Point callbacks carry either the provider or, for gotMiscPoints, an
     * offer id, so credits can be told apart by source; getExchangeRate takes the same offer id
     * form.
     */
    public interface AdManagerCallback {
        int getPremiumID();

        int getFloaterID();

        boolean isFloater(Set<String> keywords);

        void forceGridCheck();

        Interstitial getInterstitial();

        void interstitialLoaded();

        void clipLoaded();

        void premiumShown();

        void interstitialShown();

        void houseAdClicked();

        void gotClipPoints(ClipProvider provider, int points);

        void gotPoints(OfferProvider provider, int points);

        void gotMiscPoints(String offerId, int points);

        int getExchangeRate(String offerId);

        boolean isRecording();

        void logEvent(String eventID, Object... args);

        boolean isAppSoftPaused();

        Activity getActivity();

        boolean shouldStartAdsImmediately();

        boolean ignoreInterstitialLoadInterval();

        boolean positionInKeywords(String position, Set<String> keywords);

        boolean wardrobeItemExists(String itemName);

        boolean useOffers();

        boolean canShowPremium();

        boolean canShowInterstitial();

        void softPause();

        void softResume();

        AdManager getAdManager();

        boolean isInDebugMode();

        void startDrawing();

        void stopDrawing();

        SharedPreferences getPreferences();

        W3iSessionManager getW3iSessionManager();

        void removeOtherViews();

        String getPreferencesName();

        String getSharedPreferencesName();

        /**
         * Both setOnBackPressedListener and addOnBackPressedListener exist; this interface leaves
         * open whether set replaces listeners added earlier.
         */
        void setOnBackPressedListener(AdManager.OnBackPressedListener onBackPressedListener);

        void addOnBackPressedListener(AdManager.OnBackPressedListener onBackPressedListener);

        void removeOnBackPressedListener(AdManager.OnBackPressedListener onBackPressedListener);

        void addStartActivityIntercept(AdManager.StartActivityIntercept startActivityIntercept);

        void removeStartActivityIntercept(AdManager.StartActivityIntercept startActivityIntercept);

        void addFindContentIntercept(AdManager.FindContentIntercept findContentIntercept);

        void removeFindContentIntercept(AdManager.FindContentIntercept findContentIntercept);

        void addOnWindowFocusChangedListener(AdManager.OnWindowFocusChangedListener onWindowFocusChangedListener);

        void removeOnWindowFocusChangedListener(AdManager.OnWindowFocusChangedListener onWindowFocusChangedListener);

        void incMenuDisabled();

        void decMenuDisabled();

        String getAppName();

        String getUserAgent();

        void setupBackground(boolean isPremium);

        void logFirebaseEvent(String event, Bundle data);
    }

    public interface FloaterListener {
        public void floaterShown();

        public void floaterHidden();
    }

    public static interface OnBackPressedListener {
        public boolean onBackPressed();
    }

    public static interface StartActivityIntercept {
        public boolean startActivityForResult(Intent intent, int requestCode);
    }

    public static interface FindContentIntercept {
        public View findContentView(ViewGroup androidContentView);
    }

    public static interface OnWindowFocusChangedListener {
        public void onWindowFocusChanged(boolean hasFocus);
    }

    /**
     * Reports the two ends of an interstitial attempt: closed after showing, or never shown.
     */
    public static interface UnityAdManagerCallback {
        void interstitialWasClosed();

        void interstitialWasNotShown();
    }
}
