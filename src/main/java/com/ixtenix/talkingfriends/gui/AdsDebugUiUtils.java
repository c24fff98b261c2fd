/*
 * Builds debug controls for ad testing and reads their stored values back.
 * setupProviderPreferenceList adds provider pickers and two switches to a settings screen; their
 * values land in the default shared preferences under each key, where other code reads them, e.g.
 * ClipManager.setup reads the clip picker. Every public entry point except
 * isIgnoreAdsTimeoutsEnabled first remembers a context, and the preference reads depend on that
 * context having been remembered.
 */
package com.ixtenix.talkingfriends.gui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.ixtenix.talkingfriends.ad.AdInterfaces;
import com.ixtenix.talkingfriends.ad.AdManager;
import com.ixtenix.talkingfriends.ad.Interstitial;
import com.ixtenix.talkingfriends.clips.ClipManager;
import com.ixtenix.talkingfriends.offers.Offers;

/**
 * Debug tools of the legacy ad path: provider pickers and switches on the settings screen
 * (stored in the default preferences) and the debug buttons over the game.
 */
public class AdsDebugUiUtils {

    public static final String PREF_IGNORE_ADS_TIMEOUTS = "ignoreAdsTimeouts";
    public static final String PREF_DISABLE_HARD_CODED_AD_IDS = "disableHardCodedAdIds";
    public static final String PREF_VAST_MANUAL = "vastProvidersManualList";
    public static final String PREF_OFFERS_MANUAL = "offersProvidersManualList";

    private static final String DEBUG_BUTTONS_TAG = "adsDebugButtons";

    /**
     * Set by remember and never cleared; until a call passes a non-null context it stays null,
     * prefs() returns null and both switch getters answer false.
     */
    private static Context appContext;

    public enum GameType {
        UNITY
    }

    public enum ProvidersList {
        /**
         * Each entry pairs the preference key the chosen provider is stored under with the title
         * shown above its picker.
         */
        BANNERS(AdManager.PREF_BANNER_MANUAL, "Banner provider"),
        INTERSTITIALS(Interstitial.PREF_INTERSTITIAL_MANUAL, "Interstitial provider"),
        REWARDED_INTERSTITIALS(ClipManager.PREF_CLIP_MANUAL, "Video clip provider"),
        VAST(PREF_VAST_MANUAL, "VAST provider"),
        OFFERS(PREF_OFFERS_MANUAL, "Offers provider");

        final String key;
        final String title;

        ProvidersList(String key, String title) {
            this.key = key;
            this.title = title;
        }

        /**
         * The ids a picker offers; VAST has no case and gets an empty array, so
         * setupProviderPreferenceList adds no picker for it.
         */
        String[] providers() {
            switch (this) {
                case BANNERS:
                    return AdManager.availableProviders;
                case INTERSTITIALS:
                    return Interstitial.getAvailableProviders();
                case REWARDED_INTERSTITIALS:
                    return ClipManager.getAvailableProviders();
                case OFFERS:
                    return Offers.PROVIDER_NAMES;
                default:
                    return new String[0];
            }
        }
    }

    private static void remember(Context context) {
        if (context != null) {
            // Keeps the application context when there is one, so the static field does not hold
            // on to an activity; otherwise the given context itself is kept.
            appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }

    private static SharedPreferences prefs() {
        return appContext == null ? null : PreferenceManager.getDefaultSharedPreferences(appContext);
    }

    /**
     * Adds a picker for each list and the two ad switches to the category with the given key.
     */
    public static void setupProviderPreferenceList(PreferenceActivity activity, GameType gameType, String categoryKey,
                                                   ProvidersList... lists) {
        remember(activity);
        PreferenceCategory category = (PreferenceCategory) activity.findPreference(categoryKey);
        // Without that category nothing is added, though the context has already been remembered.
        if (category == null) {
            return;
        }
        for (ProvidersList list : lists) {
            String[] providers = list.providers();
            // A list with no providers gets no picker rather than an empty one.
            if (providers.length == 0) {
                continue;
            }
            ListPreference picker = new ListPreference(activity);
            picker.setKey(list.key);
            picker.setTitle(list.title);
            // Entries and values are the same strings, so what is stored under the key is the
            // provider id itself, as ClipManager.setup expects.
            picker.setEntries(providers);
            picker.setEntryValues(providers);
            category.addPreference(picker);
        }
        // The two switches are added on every call, whatever lists were passed, even when none
        // were.
        CheckBoxPreference ignoreTimeouts = new CheckBoxPreference(activity);
        ignoreTimeouts.setKey(PREF_IGNORE_ADS_TIMEOUTS);
        ignoreTimeouts.setTitle("Ignore ads timeouts");
        category.addPreference(ignoreTimeouts);
        CheckBoxPreference disableIds = new CheckBoxPreference(activity);
        disableIds.setKey(PREF_DISABLE_HARD_CODED_AD_IDS);
        disableIds.setTitle("Disable hard-coded ad ids");
        category.addPreference(disableIds);
    }

    public static boolean isIgnoreAdsTimeoutsEnabled() {
        SharedPreferences prefs = prefs();
        // False when no context has been remembered yet or the switch was never set.
        return prefs != null && prefs.getBoolean(PREF_IGNORE_ADS_TIMEOUTS, false);
    }

    /**
     * Only a debug build may skip the hard-coded ad ids.
     */
    public static boolean isDisableHardCodedAdIdsEnabled(AdInterfaces.AdManagerCallback callback) {
        // Remembering comes first, so later prefs() calls work even when this call returns early.
        remember(callback.getActivity());
        // Outside debug mode the answer is false whatever the stored switch says.
        if (!callback.isInDebugMode()) {
            return false;
        }
        SharedPreferences prefs = prefs();
        return prefs != null && prefs.getBoolean(PREF_DISABLE_HARD_CODED_AD_IDS, false);
    }

    /**
     * Puts three small buttons (interstitial, settings, video) over the game, once.
     */
    public static void showDebugBtns(final View.OnClickListener interstitialListener, final View.OnClickListener settingsListener,
                                     final View.OnClickListener videoListener, AdInterfaces.AdManagerCallback callback) {
        final Activity activity = callback.getActivity();
        if (activity == null) {
            return;
        }
        remember(activity);
        // The buttons are views, so they are added on the UI thread; the call itself returns at
        // once.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
                // The tagged row marks buttons already shown, so repeated calls add no second row;
                // a missing content view also ends the call quietly.
                if (content == null || content.findViewWithTag(DEBUG_BUTTONS_TAG) != null) {
                    return;
                }
                LinearLayout row = new LinearLayout(activity);
                row.setTag(DEBUG_BUTTONS_TAG);
                row.setOrientation(LinearLayout.HORIZONTAL);
                row.addView(button(activity, "I", interstitialListener));
                row.addView(button(activity, "S", settingsListener));
                row.addView(button(activity, "V", videoListener));
                // The row lies over the game content in the top-start corner, sized to its three
                // buttons.
                content.addView(row, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START));
            }
        });
    }

    private static Button button(Activity activity, String text, View.OnClickListener listener) {
        Button b = new Button(activity);
        b.setText(text);
        b.setOnClickListener(listener);
        return b;
    }
}
