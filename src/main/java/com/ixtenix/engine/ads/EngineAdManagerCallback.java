/*
 * Connects the ad library's callbacks (AdManager, postitial and Unity interfaces) to the engine.
 * Most calls forward to the EngineAdManager or the EngineHelper activity, while events such as ad
 * readiness, clip rewards and offer rewards reach the engine as string or JSON messages to
 * "NativeInterface" through EngineHelper.sendMessage. The show decisions join resource flags, the
 * ads-enabled state, a debug flag and a cached "jsonResponse" read through Util.JSONToObj.
 * Postitial pacing is shared through the "com.ixtenix.postitials" preferences: postitialShown
 * writes the timestamp that canShowPostitial reads. Back presses go to the registered listeners in
 * order until one consumes them.
 */
package com.ixtenix.engine.ads;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Toast;

import com.ixtenix.engine.AppVersion;
import com.ixtenix.engine.EngineHelper;
import com.ixtenix.engine.R;
import com.ixtenix.funnetworks.FunNetworks;
import com.ixtenix.funnetworks.util.Connectivity;
import com.ixtenix.funnetworks.util.Logger;
import com.ixtenix.funnetworks.util.NonObfuscatable;
import com.ixtenix.funnetworks.util.Util;
import com.google.gson.JsonObject;
import com.ixtenix.talkingfriends.W3iSessionManager;
import com.ixtenix.talkingfriends.ad.AdInterfaces;
import com.ixtenix.talkingfriends.ad.AdManager;
import com.ixtenix.talkingfriends.ad.Interstitial;
import com.ixtenix.talkingfriends.ad.postitial.PostitialCallback;
import com.ixtenix.talkingfriends.clips.ClipProvider;
import com.ixtenix.talkingfriends.offers.OfferProvider;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class EngineAdManagerCallback implements
        AdManager.AdManagerCallback,
        PostitialCallback,
        AdInterfaces.UnityAdManagerCallback {

    protected EngineHelper activity;
    protected EngineAdManager mttAdManager;

    private static final String TAG = "EngineAdManagerCallback";

    public EngineAdManagerCallback(EngineHelper activity, EngineAdManager mttAdManager) {
        this.activity = activity;
        this.mttAdManager = mttAdManager;
    }

    @Override
    public Activity getActivity() {
        return activity;
    }

    @Override
    public boolean isInDebugMode() {
        return isInDebugMode(activity);
    }

    /**
     * RC builds always return false whatever is stored; other builds read "debugMode" from the
     * <package>_preferences file named by getPreferencesName, defaulting to false.
     */
    public static boolean isInDebugMode(Activity activity) {
        if (AppVersion.RC) {
            return false;
        } else {
            SharedPreferences sp = activity.getSharedPreferences(getPreferencesName(activity), 0);
            return sp.getBoolean("debugMode", false);
        }
    }

    /**
     * Call order in onBackButtonPressed follows insertion order; add does not check for
     * duplicates, and remove drops only the first matching entry.
     */
    private List<AdManager.OnBackPressedListener> backPressedListeners = new ArrayList<AdManager.OnBackPressedListener>();

    @Override
    public boolean shouldStartAdsImmediately() {
        return true;
    }

    public boolean quitWithCustomAd() {
        return activity.quitWithCustomAd();
    }

    /* (non-Javadoc)
     * @see com.ixtenix.talkingfriends.ad.AdManager.AdManagerCallback#softPause()
     */
    @Override
    public void softPause() {
        // Hiding the banners and pausing the activity together let an overlay take over;
        // softResume undoes both in the same order.
        mttAdManager.hideAds();
        onInterstitialShow();
    }

    /* (non-Javadoc)
     * @see com.ixtenix.talkingfriends.ad.AdManager.AdManagerCallback#softResume()
     */
    @Override
    public void softResume() {
        mttAdManager.showAds();
        onInterstitialHide();
    }

    /* (non-Javadoc)
     * @see com.ixtenix.talkingfriends.ad.AdManager.AdManagerCallback#isAppSoftPaused()
     */
    @Override
    public boolean isAppSoftPaused() {
        return false;
    }

    @Override
    public void removeOtherViews() {
    }

    @Override
    public void houseAdClicked() {
        // House ads carry no URL, so the engine receives an empty string as the offline banner
        // press payload.
        onOfflineBannerAdPress("");
    }

    @Override
    public void incMenuDisabled() {
        // nothing to do
    }

    @Override
    public void decMenuDisabled() {
        // nothing to do
    }

    @Override
    public String getAppName() {
        return null;
    }

    @Override
    public void logEvent(String eventName, Object... extras) {
        // Do nothing
    }

    @Override
    public void setOnBackPressedListener(
            AdManager.OnBackPressedListener onBackPressedListener) {
        // do nothing (use addOnBackPressedListener method instead)
    }

    @Override
    public void addOnBackPressedListener(
            AdManager.OnBackPressedListener onBackPressedListener) {
        backPressedListeners.add(onBackPressedListener);
    }

    @Override
    public void removeOnBackPressedListener(
            AdManager.OnBackPressedListener onBackPressedListener) {
        backPressedListeners.remove(onBackPressedListener);
    }

    @Override
    public boolean canShowInterstitial() {
        // Both the useInterstitials resource flag and the ads-enabled state must be true;
        // canShowPremium checks only the latter.
        if (!activity.getResources().getBoolean(R.bool.useInterstitials)) {
            return false;
        }

        if (!mttAdManager.isAdsEnabled()) {
            return false;
        }

        return true;
    }

    @Override
    public boolean isRecording() {
        // Always return false
        return false;
    }

    @Override
    public void interstitialShown() {
        // Do nothing
    }

    @Override
    public void stopDrawing() {
        // not used
    }

    @Override
    public void startDrawing() {
        // not used
    }

    @Override
    public void setupBackground(boolean changeAlpha) {
        // not used
    }

    @Override
    public boolean canShowPremium() {
        if (!mttAdManager.isAdsEnabled()) {
            return false;
        }
        return true;
    }

    @Override
    public boolean isFloater(Set<String> keywords) {
        // A null keyword set yields false instead of throwing, unlike positionInKeywords, which
        // needs a non-null set.
        return null != keywords && keywords.contains("o7_ad_pos_idle_anims");
    }

    @Override
    public boolean positionInKeywords(String pos, Set<String> kw) {
        Logger.debug("==010==", "keywords = " + kw);
        return kw.contains(pos);
    }

    @Override
    public void premiumShown() {
        // Do nothing
    }

    @Override
    public int getFloaterID() {
        return R.id.floater;
    }

    @Override
    public int getPremiumID() {
        return 0;
    }

    /* (non-Javadoc)
     * @see com.ixtenix.talkingfriends.ad.AdManager.AdManagerCallback#interstitialWasNotShown()
     */
    @Override
    public void interstitialWasNotShown() {
        Logger.debug("ActivityCallbacks", "interstitialWasNotShown, sending engine: _NativeDialogCancelled");
        EngineHelper.sendMessage("NativeInterface", "_NativeDialogCancelled", "");
    }

    @Override
    public void interstitialWasClosed() {
        Logger.debug(TAG, "interstitialWasClosed");
    }


    @Override
    public int getExchangeRate(String id) {
        try {
            // Parses the cached JSON, returns the first item's amount from the first pack whose id
            // matches case-insensitively, and returns 0 on any exception, including a missing
            // file, no packs or an empty item list. Example: packs [{id:"coins1",
            // items:[{amount:50}]}] and id "COINS1" give 50; an id with no match also gives 0.
            ExchangeRate exchangeRate = Util.JSONToObj(activity, "jsonResponse", ExchangeRate.class);

            for (ExchangeRate.ItemData item: exchangeRate.iapuPacks) {
                if (id.equalsIgnoreCase(item.id)) {
                    Logger.debug("==280==", "item = " + item);
                    return item.items.get(0).amount;
                }
            }
        } catch (Exception e) {
            // Ignore
        }
        return 0;
    }


    @Override
    public void gotClipPoints(ClipProvider clipProvider, int amount) {
        gotClipPoints(clipProvider.getProviderID(), amount);
    }

    public void gotClipPoints(String providerId, int amount) {
        JsonObject reward = new JsonObject();
        // The payload is a one-key object named by the provider, e.g. provider "p" with amount 10
        // sends {"p":10}.
        reward.addProperty(providerId, amount);
        String dataJ = reward.toString();
        EngineHelper.sendMessage("NativeInterface", "_OnVideoClipCompletion", dataJ);
    }

    @Override
    public void clipLoaded() {
        JsonObject reward = new JsonObject();
        // Sends {"amount":n,"canGiveOnlyGC":b} so the engine can show the clip offer together with
        // what it pays.
        reward.addProperty("amount", mttAdManager.getClipAmount());
        reward.addProperty("canGiveOnlyGC", mttAdManager.canClipOnlyGiveGC());

        String dataJ = reward.toString();
        Logger.debug("==600==", "dataJ = " + dataJ);
        EngineHelper.sendMessage("NativeInterface", "_SetVideoClipAvailable", dataJ);
    }

    @Override
    public String getSharedPreferencesName() {
        return null;
    }

    @Override
    public String getPreferencesName() {
        return getPreferencesName(activity);
    }

    public static String getPreferencesName(Activity activity) {
        // For package com.example.app this gives "com.example.app_preferences", the name Android
        // uses for default shared preferences, so values a PreferenceActivity saves are read from
        // here.
        return activity.getPackageName() + "_preferences";
    }

    @Override
    public void gotPoints(OfferProvider offerProvider, int amount) {
        Logger.debug("==220==", "offerProvider = " + offerProvider.getProviderID() + ", points = " + amount);
        // Points below the provider minimum are neither spent nor reported and stay with the
        // provider; at or above it the whole amount is spent and sent. Example: minimum 100,
        // amount 80 does nothing, amount 120 spends 120 and sends {"id":120}.
        if (amount >= offerProvider.getMinPoints()) {
            offerProvider.spendPoints(amount);

            JsonObject reward = new JsonObject();
            reward.addProperty(offerProvider.getProviderID(), amount);
            String dataJ = reward.toString();
            EngineHelper.sendMessage("NativeInterface", "_OnExternalAppOfferCompletion", dataJ);
        }
    }

    @Override
    public String getUserAgent() {
        //Return user agent from FunNetworks
        return FunNetworks.getUserAgent();
    }

    @Override
    public boolean wardrobeItemExists(String name) {
        // UNUSED for ENGINE
        return false;
    }

    @Override
    public void forceGridCheck() {
        // instanceof is false for a null reference, so a null activity skips the grid check
        // instead of throwing.
        if (activity instanceof EngineHelper) {
            activity.getGridManager().gridCheck(true);
        }
    }

    @Override
    public W3iSessionManager getW3iSessionManager() {
        return mttAdManager.getW3iSessionManager();
    }

    @Override
    public AdManager getAdManager() {
        return mttAdManager.getAdManager();
    }

    /**
     * Window-focus, start-activity and find-content registrations here and below store nothing, so
     * the passed listeners are never called back.
     */
    @Override
    public void addOnWindowFocusChangedListener(
            final AdManager.OnWindowFocusChangedListener onWindowFocusChangedListener) {
    }

    @Override
    public void removeOnWindowFocusChangedListener(
            AdManager.OnWindowFocusChangedListener onWindowFocusChangedListener) {
    }

    @Override
    public void addStartActivityIntercept(
            final AdManager.StartActivityIntercept startActivityIntercept) {
    }

    @Override
    public void removeStartActivityIntercept(
            AdManager.StartActivityIntercept startActivityIntercept) {
    }

    @Override
    public void addFindContentIntercept(
            final AdManager.FindContentIntercept findContentIntercept) {
    }

    @Override
    public void removeFindContentIntercept(
            final AdManager.FindContentIntercept findContentIntercept) {
    }


    @Override
    public void gotMiscPoints(String name, int amount) {
        // do nothing.
    }

    protected void onInterstitialHide() {
        // Engine pause and resume follow interstitial visibility; both are protected so subclasses
        // can change what happens around a full-screen ad.
        activity.resume();
    }

    protected void onInterstitialShow() {
        activity.pause();
    }

    @Override
    public Interstitial getInterstitial() {
        return mttAdManager.getInterstitial();
    }


    @Override
    public void interstitialLoaded() {
        // The engine is told at once on the calling thread, while the testing hook runs on the UI
        // thread and its field is null-checked only when the runnable executes.
        setInterstitialAdReady(true);

        EngineHelper.runOnUiThreadCustom(new Runnable() {
            @Override
            public void run() {
                if (mttAdManager.mInterstitialAdsTesting != null) {
                    mttAdManager.mInterstitialAdsTesting.onInterstitialLoaded();
                }
            }
        });
    }

    @Override
    public void logFirebaseEvent(String id, Bundle params) {
        // Ignored
    }


    @Override
    public boolean canShowPostitial() {
        Logger.debug("==330==", "canShowPostitial");
        // Checks run in order: ads enabled, the user's disablePostitials preference, debug mode
        // (which skips every later check), then the cached grid values, the interstitial cooldown
        // and the postitial interval.
        if (!mttAdManager.isAdsEnabled()) {
            Logger.debug("==330==", "canShowPostitial = false");
            return false;
        }

        SharedPreferences prefs = activity.getSharedPreferences(activity.getPreferencesName(), Activity.MODE_PRIVATE);
        boolean disablePostitials = prefs.getBoolean("disablePostitials", false);

        if (disablePostitials) {
            Logger.debug("==330==", "canShowPostitial = false");
            return false;
        }

        if (isInDebugMode()) {
            Logger.debug("==330==", "canShowPostitial = true");
            return true;
        }

        GridPostitial jsonResponse = null;

        try {
            jsonResponse = Util.JSONToObj(activity, "jsonResponse", GridPostitial.class);
        } catch (IOException e) {
            // Ignore
        }

        // An IOException while reading leaves the response null, so a missing or unreadable cache
        // blocks postitials.
        if (jsonResponse == null) {
            return false;
        } else {

            // A negative interval blocks postitials; -1 is the field's initial value in
            // GridPostitial.
            if (jsonResponse.postitialIntervalSeconds < 0) {
                Logger.debug("==330==", "canShowPostitial = false");
                return false;
            }
            if (jsonResponse.dontShowFullPageAdsOnSlowConnection) {
                // Slow connections block postitials only when the grid flag asks for it; that flag
                // starts as true.
                boolean fastConnection = Connectivity.isConnectedFast(activity);
                if (!fastConnection) {
                    Logger.debug("==330==", "canShowPostitial = false");
                    return false;
                }
            }

            Interstitial interstitial = mttAdManager.getInterstitial();

            if (interstitial != null) {
                long now = System.currentTimeMillis();
                long lastInterstitialShownTime = interstitial.getLastAdShown();
                Logger.debug("==330==", "now = " + now);
                Logger.debug("==330==", "last = " + lastInterstitialShownTime);

                Logger.debug("==330==", "interstitial.getAdFullScreenTimespan() = " + interstitial.getAdFullScreenTimespan());
                // Seconds are scaled to milliseconds before comparing. Example: a 30 s timespan
                // and an interstitial shown 10 s ago give 10000 < 30000, so false.
                if (now - lastInterstitialShownTime < interstitial.getAdFullScreenTimespan() * 1000L) {
                    Logger.debug("==330==", "canShowPostitial = false");
                    return false;
                }
            }

            SharedPreferences sp = getPostitialSharedPrefs();

            // The default 0 means never shown, so the difference is the whole current epoch time
            // and passes any realistic interval.
            long lastPostitialShownTime = sp.getLong("lastPostitialShown", 0);

            // Example: an interval of 300 s and a postitial shown 200 s ago give 200000 < 300000,
            // so false; at 301 s it passes.
            if (System.currentTimeMillis() - lastPostitialShownTime
                    < jsonResponse.postitialIntervalSeconds * 1000L) {
                Logger.debug("==330==", "canShowPostitial = false");
                return false;
            }

            Logger.debug("==330==", "canShowPostitial = true");
            return true;
        }
    }

    @Override
    public boolean ignoreInterstitialLoadInterval() {
        return true;
    }

    private static class GridPostitial implements NonObfuscatable {
        public long postitialIntervalSeconds = -1;
        public boolean dontShowFullPageAdsOnSlowConnection = true;
    }

    private static class ExchangeRate implements NonObfuscatable {
        /**
         * Holds the iapuPacks part of the cached response: each pack has an id and a list of named
         * items with amounts, and getExchangeRate reads only the first item's amount.
         */
        public List<ItemData> iapuPacks;

        @Override
        public String toString () {
            return "iapuPacks = " + iapuPacks;
        }

        public static class ItemData implements NonObfuscatable {
            public String id;
            public List<Item> items;

            @Override
            public String toString () {
                return "id = " + id + ", items = " + items;
            }

            public static class Item implements NonObfuscatable {
                public String name;
                public int amount;

                @Override
                public String toString() {
                    return "name = " + name + ", amount = " + amount;
                }
            }
        }
    }

    @Override
    public void postitialShown() {
        SharedPreferences sp = getPostitialSharedPrefs();
        SharedPreferences.Editor e = sp.edit();
        // commit writes synchronously, so the next canShowPostitial already sees this timestamp;
        // the retrieved count is then reset.
        e.putLong("lastPostitialShown", System.currentTimeMillis());
        e.commit();

        mttAdManager.resetPostitialRetrieved();

        Logger.debug("==330==", "postitialShown");
    }

    @Override
    public void postitialRetrieved() {
        // Counts the retrieval and tells the engine a postitial is ready; the debug toast is
        // posted to the UI thread and skipped once the activity is finishing.
        mttAdManager.incPostitialRetrieved();
        setPostitialAdReady(true);

        Logger.debug("==330==", "postitialRetrieved");

        if (isInDebugMode() && !activity.isFinishing()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity.getApplicationContext(), "Loaded Postitials", Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    private SharedPreferences getPostitialSharedPrefs() {
        // A separate file keeps the pacing timestamp apart from the user's settings file.
        return activity.getSharedPreferences(
                "com.ixtenix.postitials",
                Activity.MODE_PRIVATE);
    }


    // Engine specific stuff :-)

    public boolean onBackButtonPressed() {
        // The first listener that returns true consumes the press and later ones are not asked; an
        // empty list returns false so the caller can do the default back handling.
        for (AdManager.OnBackPressedListener backPressedListener : backPressedListeners) {
            if (backPressedListener.onBackPressed()) {
                return true;
            }
        }
        return false;
    }


    public void onOfflineBannerAdPress(final String url) {
        EngineHelper.sendMessage("NativeInterface", "_OnOfflineBannerAdPress", url);
    }

    public void setInterstitialAdReady(boolean ready) {
        // The flag travels as the string "true" or "false"; setPostitialAdReady uses the same
        // form.
        EngineHelper.sendMessage("NativeInterface", "_SetInterstitialAdReady", "" + ready);
    }

    public void setPostitialAdReady(boolean ready) {
        EngineHelper.sendMessage("NativeInterface", "_SetPostitialAdReady", "" + ready);
    }

    @Override
    public SharedPreferences getPreferences() {
        return activity.getPreferences();
    }


    @Override
    public boolean useOffers() {
        return activity.getSettings().useOffers();
    }
}
