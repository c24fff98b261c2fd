package com.ixtenix.ads.utils.preferences;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;

import com.ixtenix.ads.O7Ads;
import com.ixtenix.ads.adapters.BaseAdapter;
import com.ixtenix.ads.interfaces.O7AdType;

import java.util.ArrayList;
import java.util.List;

/**
 * The ads debug settings (stored in the default preferences): a manually chosen provider per ad
 * type, debug mode, test mode and ignoring the engine's ad timeouts.
 */
public final class AdsPreferenceUtil {

    public static final String KEY_DEBUG_MODE = "debugMode";
    public static final String KEY_TEST_MODE = "adsInTestMode";
    public static final String KEY_IGNORE_ADS_TIMEOUTS = "ignoreAdsTimeouts";

    /** The picker's entry for "no manual choice": the grid's order applies. */
    private static final String AUTOMATIC = "";

    public enum GameType {
        UNITY
    }

    public enum ProvidersList {
        BANNERS("bannerProvidersManualList", "Banner provider", O7AdType.BANNER),
        INTERSTITIALS("interstitialProvidersManualList", "Interstitial provider", O7AdType.INTERSTITIAL),
        REWARDED_INTERSTITIALS("clipProvidersManualList", "Video clip provider", O7AdType.REWARDED);

        final String key;
        final String title;
        final O7AdType adType;

        ProvidersList(String key, String title, O7AdType adType) {
            this.key = key;
            this.title = title;
            this.adType = adType;
        }
    }

    private AdsPreferenceUtil() {
    }

    /**
     * @return the provider chosen for the waterfall under key, or null when none is chosen
     */
    public static String readAdsWaterfallPreference(Context context, String key) {
        String value = PreferenceManager.getDefaultSharedPreferences(context).getString(key, null);
        // A missing key and the automatic entry both give null, so the grid order applies.
        return value == null || AUTOMATIC.equals(value) ? null : value;
    }

    public static boolean isAdsPreferenceChecked(Context context, String key) {
        // A switch never set reads as off.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, false);
    }

    public static boolean isIgnoreAdsTimeoutsEnabled(Context context) {
        return isAdsPreferenceChecked(context, KEY_IGNORE_ADS_TIMEOUTS);
    }

    /**
     * Adds a provider picker per list (the registered adapters of its type) and the debug, test and
     * timeout switches to the category with the given key.
     */
    public static void setupProviderPreferenceList(PreferenceActivity activity, GameType gameType, String categoryKey,
                                                   ProvidersList... lists) {
        PreferenceCategory category = (PreferenceCategory) activity.findPreference(categoryKey);
        // When the screen has no such category, nothing is added.
        if (category == null) {
            return;
        }
        for (ProvidersList list : lists) {
            List<String> names = new ArrayList<>();
            // The automatic entry always comes first, so entries[0] can be relabelled below.
            names.add(AUTOMATIC);
            for (BaseAdapter adapter : O7Ads.getRegisteredAdapters(list.adType)) {
                // Several adapters may share a name. Each name is offered once, because the values
                // are what gets stored.
                if (!names.contains(adapter.getName())) {
                    names.add(adapter.getName());
                }
            }
            String[] values = names.toArray(new String[0]);
            // Only the shown label of the first entry changes. Choosing "Grid order" still stores
            // the AUTOMATIC value, which readAdsWaterfallPreference turns into null.
            String[] entries = values.clone();
            entries[0] = "Grid order";
            ListPreference picker = new ListPreference(activity);
            // The choice is stored under this key in the default preferences.
            picker.setKey(list.key);
            picker.setTitle(list.title);
            picker.setEntries(entries);
            picker.setEntryValues(values);
            category.addPreference(picker);
        }
        // The three switches are added once, after all the pickers, whichever lists were given.
        category.addPreference(checkBox(activity, KEY_DEBUG_MODE, "Ads debug mode"));
        category.addPreference(checkBox(activity, KEY_TEST_MODE, "Ads test mode"));
        category.addPreference(checkBox(activity, KEY_IGNORE_ADS_TIMEOUTS, "Ignore ads timeouts"));
    }

    private static CheckBoxPreference checkBox(PreferenceActivity activity, String key, String title) {
        CheckBoxPreference box = new CheckBoxPreference(activity);
        box.setKey(key);
        box.setTitle(title);
        return box;
    }
}
