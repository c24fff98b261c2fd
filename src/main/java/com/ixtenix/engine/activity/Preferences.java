/*
 * Shows the app's settings screen from the preferences XML resource or, when started with an
 * "error" extra, only an installation-error dialog. onCreate prunes the loaded screen: it hides
 * the push notification option under several conditions, and it drops the development category in
 * RC builds or fills it with ad provider choices from one of two helper libraries.
 * onPreferenceTreeClick then acts on taps, turning push on or off, creating or deleting a
 * dev-backend marker file and running a debug purchase consume. The dev-backend checkbox is set
 * from that file's existence on every open, so the file, not a stored value, carries the setting.
 */
package com.ixtenix.engine.activity;

import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;

import com.ixtenix.ads.utils.preferences.AdsPreferenceUtil;
import com.ixtenix.engine.AppVersion;
import com.ixtenix.engine.EngineApplication;
import com.ixtenix.engine.R;
import com.ixtenix.engine.ads.O7AdsManager;
import com.ixtenix.funnetworks.FunNetworks;
import com.ixtenix.funnetworks.push.PushHandler;
import com.ixtenix.funnetworks.util.Log;
import com.ixtenix.funnetworks.util.Logger;
import com.ixtenix.funnetworks.util.Util;
import com.ixtenix.talkingfriends.gui.AdsDebugUiUtils;
import com.ixtenix.talkingfriends.offers.Offers;

public class Preferences extends PreferenceActivity {

    private static final String		TAG                 = "Preferences";

    /**
     * Checked and cleared in onPause; when set, Offers is initialised again with the application
     * context as the screen is left.
     */
    private boolean					refreshOffers   = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only the presence of the "error" key matters, not its value; in that case no preferences
        // are loaded and the rest of onCreate is skipped.
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("error")) {
            Util.showDialog(this, -1, R.string.installation_error, true);
        } else {
            addPreferencesFromResource(R.xml.preferences);

            // Dev backend preference
            CheckBoxPreference devBackend = (CheckBoxPreference) findPreference("devBackend");
            // The null check lets the XML omit the dev backend checkbox without a crash.
            if (devBackend != null) {
                // The checked state comes from whether the marker file exists, so it always
                // reflects the last create or delete done in onPreferenceTreeClick, whatever value
                // the checkbox stored.
                devBackend.setChecked(FunNetworks.getDevBackendMarker().exists());
            }

            // Any one condition hides notifications: push disallowed by the native activity's
            // settings, an API level below Froyo, or no "pnp" key in the "prefs" file; a null
            // native activity alone does not hide them.
            if ((EngineApplication.nativeActivity != null && !EngineApplication.nativeActivity.getSettings().allowPush(this)) ||
                    Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO ||
                    !getSharedPreferences("prefs", 0).contains("pnp")) {
                CheckBoxPreference notificationsPref = (CheckBoxPreference) findPreference("notifications");
                PreferenceCategory notificationsCategory = (PreferenceCategory) findPreference("notifications_category");
                // Both lookups are cast and used without null checks, so preferences.xml must
                // define the "notifications" checkbox and the "notifications_category" category.
                notificationsCategory.removePreference(notificationsPref);
                getPreferenceScreen().removePreference(notificationsCategory);
            }

            final String development = "development";
            if (AppVersion.RC) {
                Logger.debug(TAG, "RC BUILD, removing debug development preference category");
                PreferenceCategory category = (PreferenceCategory) findPreference(development);
                getPreferenceScreen().removePreference(category);
            } else {
                Logger.debug(TAG, "NON-RC BUILD, adding debug development preference category");
                // Banners, interstitials and rewarded interstitials are listed with either helper;
                // the AdsDebugUiUtils path also adds VAST and offers providers.
                if (O7AdsManager.USE_O7_ADS_LIBRARY) {
                    AdsPreferenceUtil.setupProviderPreferenceList(this,
                            AdsPreferenceUtil.GameType.UNITY,
                            development,
                            AdsPreferenceUtil.ProvidersList.BANNERS,
                            AdsPreferenceUtil.ProvidersList.INTERSTITIALS,
                            AdsPreferenceUtil.ProvidersList.REWARDED_INTERSTITIALS);
                } else {
                    AdsDebugUiUtils.setupProviderPreferenceList(this,
                            AdsDebugUiUtils.GameType.UNITY,
                            development,
                            AdsDebugUiUtils.ProvidersList.BANNERS,
                            AdsDebugUiUtils.ProvidersList.INTERSTITIALS,
                            AdsDebugUiUtils.ProvidersList.REWARDED_INTERSTITIALS,
                            AdsDebugUiUtils.ProvidersList.VAST,
                            AdsDebugUiUtils.ProvidersList.OFFERS);
                }
            }

            Preference debugPreference = findPreference("debugInfo");
            if (debugPreference != null) {
                boolean adManagerUsed = false;
                // Appends to the summary from the XML rather than replacing it; the AdManager flag
                // is the local false from the line above.
                debugPreference.setSummary("Is AdManager being used: " + adManagerUsed + "\n" +
                        FunNetworks.getContainerDebugInfo(this) +
                        "\n" + debugPreference.getSummary() +
                        "\nis purchased: " + FunNetworks.getIapu()
                );
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (refreshOffers){
            // Cleared before Offers.init so the reinitialisation runs once per time the flag is
            // set.
            refreshOffers = false;

            Offers.init(getApplicationContext());
        }
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        String key = preference.getKey();

        // Consumed here with no further action.
        if (key.equals("clearData")) {
            return true;
        } else if (key.equals("notifications")) {
            // The checkbox has already toggled by the time the click reaches here, so isChecked
            // gives the new state: checked registers for push, unchecked unregisters.
            if (((CheckBoxPreference) preference).isChecked()) {
                PushHandler.register(this);
            } else {
                PushHandler.unregister(this);
            }
            return true;
        } else if (key.equals("devBackend")) {
            if (((CheckBoxPreference) preference).isChecked()) {
                try {
                    FunNetworks.getDevBackendMarker().createNewFile();
                } catch (Exception e) {
                    // No marker, no dev backend: the box is unchecked again.
                    ((CheckBoxPreference) preference).setChecked(false);
                }
            } else {
                // The result of delete is ignored; if the file stays, the box shows checked again
                // on the next open.
                FunNetworks.getDevBackendMarker().delete();
            }
            return true;
        } else if (key.equals("consume")) {
            Log.d("preferences", "Consume the non-consumable!");
            // Throws an IllegalStateException from the click handler when no native activity is
            // set, so the consume call never runs on a null reference.
            if (EngineApplication.nativeActivity == null) {
                throw new IllegalStateException("EngineApplication.nativeActivity is null / ok because it's just used for debug");
            }
            EngineApplication.nativeActivity.getPurchaseManagerWrapper().consumeDebug();
        } else {
            return true;
        }

        return true;
    }

}
