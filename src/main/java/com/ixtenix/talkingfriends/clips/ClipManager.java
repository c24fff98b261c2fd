package com.ixtenix.talkingfriends.clips;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import com.ixtenix.funnetworks.util.Logger;
import com.ixtenix.talkingfriends.ad.AdInterfaces;
import com.ixtenix.talkingfriends.ad.AdManager;

import java.util.Arrays;

/**
 * Rewarded clips of the legacy path. loadClip reports clipLoaded once a clip is ready; showClip
 * plays it full screen. A clip watched to its end gives its points (gotClipPoints); closing it
 * early gives 0.
 */
public class ClipManager {

    private static final String TAG = "ClipManager";

    /** Preference key of the provider picked by hand on the debug settings screen. */
    public static final String PREF_CLIP_MANUAL = "clipProvidersManualList";

    /** How long the house clip plays. */
    static final long CLIP_DURATION_MS = 3000;

    /**
     * On by default, so loadClip stays silent until setDefaultClipPoints gives a positive amount.
     */
    private boolean checkForZeroPoints = true;
    /**
     * Stays 0 until set, and getClipAmount returns it as is.
     */
    private int defaultClipPoints;
    private ClipProvider provider;
    private boolean loaded;
    private boolean paused;

    public static String[] getAvailableProviders() {
        return new String[] {AdManager.PROVIDER_O7_OFFLINE};
    }

    /**
     * When true, a clip that would give 0 points is not reported.
     */
    public void shouldCheckForZeroPoints(boolean check) {
        checkForZeroPoints = check;
    }

    public void setDefaultClipPoints(int points) {
        defaultClipPoints = points;
    }

    private AdInterfaces.AdManagerCallback callback() {
        return AdManager.getCurrentCallback();
    }

    /**
     * Picks the provider: one chosen by hand on the debug screen, else the first one.
     */
    public void setup() {
        String id = null;
        AdInterfaces.AdManagerCallback cb = callback();
        if (cb != null && cb.getActivity() != null) {
            id = PreferenceManager.getDefaultSharedPreferences(cb.getActivity()).getString(PREF_CLIP_MANUAL, null);
        }
        // A stored id that is not offered any more falls back to the first provider, so that list
        // must never be empty.
        if (id == null || !Arrays.asList(getAvailableProviders()).contains(id)) {
            id = getAvailableProviders()[0];
        }
        // An unchanged pick keeps the provider and its loaded flag; a new provider has to load
        // again.
        if (provider == null || !provider.getProviderID().equals(id)) {
            provider = new ClipProvider(id);
            loaded = false;
        }
    }

    public void loadClip() {
        AdInterfaces.AdManagerCallback cb = callback();
        if (provider == null || cb == null) {
            Logger.debug(TAG, "loadClip: not set up");
            return;
        }
        // With the check on and 0 or fewer points, clipLoaded is never called, so no clip is
        // offered.
        if (checkForZeroPoints && getClipAmount() <= 0) {
            Logger.debug(TAG, "loadClip: clip would give no points");
            return;
        }
        // Set before the callback, so a showClip made from inside clipLoaded finds the clip ready.
        loaded = true;
        cb.clipLoaded();
    }

    /**
     * Called off the UI thread; the clip is started on the UI thread. False when no clip is
     * loaded or the app is paused.
     */
    public boolean showClip() {
        final AdInterfaces.AdManagerCallback cb = callback();
        final Activity activity = cb != null ? cb.getActivity() : null;
        if (!loaded || paused || activity == null) {
            return false;
        }
        // Cleared at once, so a second showClip before the post runs returns false; one load gives
        // one show.
        loaded = false;
        // Captured now, so the points go to the provider that was shown even if setup swaps it
        // meanwhile.
        final ClipProvider shownProvider = provider;
        final Handler ui = new Handler(Looper.getMainLooper());
        ui.post(new Runnable() {
            @Override
            public void run() {
                // An array so the timer's runnable and the dismiss listener share one flag.
                final boolean[] watched = {false};
                final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
                View view = AdManager.newHouseAdView(activity, cb.getAppName());
                dialog.setContentView(view);
                final Runnable end = new Runnable() {
                    @Override
                    public void run() {
                        // Only a dialog still open counts as watched; one closed early has already
                        // paid 0.
                        if (dialog.isShowing()) {
                            watched[0] = true;
                            dialog.dismiss();
                        }
                    }
                };
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface d) {
                        // Runs on both endings, so softResume always pairs with the softPause
                        // below.
                        cb.softResume();
                        int points = watched[0] ? getClipAmount() : 0;
                        Logger.debug(TAG, "clip closed, points = " + points);
                        cb.gotClipPoints(shownProvider, points);
                    }
                });
                cb.softPause();
                dialog.show();
                // the clip plays for its length in real time, then ends itself
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            // With 3000 ms, the points come about 3 s after the clip shows, unless
                            // it is closed before.
                            Thread.sleep(CLIP_DURATION_MS);
                        } catch (InterruptedException e) {
                            // When interrupted, the clip never ends itself and can only be closed
                            // by hand, which pays 0.
                            return;
                        }
                        ui.post(end);
                    }
                }.start();
            }
        });
        return true;
    }

    /**
     * Only blocks new showClip calls; a clip already playing runs on.
     */
    public void onPause() {
        paused = true;
    }

    public void onResume() {
        paused = false;
    }

    public int getClipAmount() {
        return defaultClipPoints;
    }

    /**
     * The house clip rewards only game currency.
     */
    public boolean canOnlyGiveGC() {
        return true;
    }
}
