package com.ixtenix.talkingfriends.ad;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.view.View;

import com.ixtenix.funnetworks.util.Logger;
import com.ixtenix.talkingfriends.tests.AutomaticTesting;

import java.util.Arrays;

/**
 * The legacy full-screen ad. fetchAd loads it (the house provider loads at once and reports
 * interstitialLoaded); showAd shows it full screen, soft-pausing the app until it is closed.
 */
public class Interstitial {

    private static final String TAG = "Interstitial";

    /** Preference key of the provider picked by hand on the debug settings screen. */
    public static final String PREF_INTERSTITIAL_MANUAL = "interstitialProvidersManualList";

    /** Full-screen ads (interstitials, postitials) are kept at least this many seconds apart. */
    private static final long AD_FULL_SCREEN_TIMESPAN_SECONDS = 60;

    private final AdInterfaces.AdManagerCallback callback;
    private String manuallySelectedProvider;
    private String loadedProvider;
    private boolean paused;
    private long lastAdShown;
    private Dialog shownAd;

    public Interstitial(AdInterfaces.AdManagerCallback callback) {
        this.callback = callback;
    }

    public static String[] getAvailableProviders() {
        return new String[] {AdManager.PROVIDER_O7_OFFLINE};
    }

    public void setManuallySelectedProvider(String provider) {
        manuallySelectedProvider = provider;
    }

    private String selectProvider() {
        // The order of choice is the testing selection, then the setter, then the debug
        // preference.
        String provider = AutomaticTesting.getSelectedInterstitialProvider();
        if (provider == null) {
            provider = manuallySelectedProvider;
        }
        if (provider == null && callback.getActivity() != null) {
            provider = PreferenceManager.getDefaultSharedPreferences(callback.getActivity())
                    .getString(PREF_INTERSTITIAL_MANUAL, null);
        }
        // An unknown or missing name falls back to the first available provider, so a provider is
        // always picked.
        if (provider == null || !Arrays.asList(getAvailableProviders()).contains(provider)) {
            provider = getAvailableProviders()[0];
        }
        return provider;
    }

    /**
     * Loads an ad when the app allows interstitials; a loaded ad is reported once.
     */
    public void fetchAd() {
        if (!callback.canShowInterstitial()) {
            Logger.debug(TAG, "fetchAd: interstitials not allowed");
            return;
        }
        // An ad already loaded is reported again on each call, without a new load.
        if (loadedProvider != null) {
            callback.interstitialLoaded();
            return;
        }
        loadedProvider = selectProvider();
        Logger.debug(TAG, "fetchAd: loaded " + loadedProvider);
        callback.interstitialLoaded();
    }

    public boolean isLoaded() {
        return loadedProvider != null;
    }

    /**
     * Shows the loaded ad. False (nothing shown) while paused, when none is loaded or when the
     * app does not allow interstitials now.
     */
    public boolean showAd() {
        final Activity activity = callback.getActivity();
        // A dialog already open (shownAd set) blocks a second one over it.
        if (paused || loadedProvider == null || activity == null || shownAd != null || !callback.canShowInterstitial()) {
            return false;
        }
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        View view = AdManager.newHouseAdView(activity, callback.getAppName());
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.houseAdClicked();
                // Dismissing runs the dismiss listener, so a click also resumes the app.
                dialog.dismiss();
            }
        });
        dialog.setContentView(view);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                // This is cleared before softResume, so a showAd reached from there can open a new
                // ad.
                shownAd = null;
                callback.softResume();
                AdManager adManager = callback.getAdManager();
                if (adManager != null && adManager.getUnityAdManagerCallback() != null) {
                    adManager.getUnityAdManagerCallback().interstitialWasClosed();
                }
            }
        });
        shownAd = dialog;
        // The ad is used up, so fetchAd must load again before the next showAd.
        loadedProvider = null;
        // This is in milliseconds, while getAdFullScreenTimespan is in seconds: 60 s is 60000 ms.
        lastAdShown = System.currentTimeMillis();
        // softPause comes before show and is matched by softResume in the dismiss listener,
        // whatever closes the dialog.
        callback.softPause();
        dialog.show();
        callback.interstitialShown();
        return true;
    }

    public void hideAd() {
        if (shownAd != null) {
            shownAd.dismiss();
        }
    }

    public void onPause(Activity activity) {
        // Pausing only blocks showAd; an open dialog stays up.
        paused = true;
    }

    public void onResume(Activity activity) {
        paused = false;
    }

    public void onStart(Activity activity) {
    }

    public void onStop(Activity activity) {
    }

    public void onDestroy(Activity activity) {
        // The dismiss listener still runs, so softResume and the Unity close notice happen here
        // too.
        hideAd();
    }

    public long getLastAdShown() {
        return lastAdShown;
    }

    /**
     * In seconds.
     */
    public long getAdFullScreenTimespan() {
        return AD_FULL_SCREEN_TIMESPAN_SECONDS;
    }
}
