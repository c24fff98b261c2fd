/*
 * Shows a short toast when told an interstitial has loaded, unless the screen is closing.
 */
package com.ixtenix.talkingfriends.tests;

import android.app.Activity;
import android.widget.Toast;

import com.ixtenix.talkingfriends.ad.Interstitial;

/**
 * Debug builds only: tells the tester when an interstitial has loaded.
 */
public class InterstitialAdsTesting {

    private final Activity activity;
    private final Interstitial interstitial;

    public InterstitialAdsTesting(Activity activity, Interstitial interstitial) {
        this.activity = activity;
        this.interstitial = interstitial;
    }

    public void onInterstitialLoaded() {
        // The load is checked again at call time, so a notice that is out of date shows nothing.
        if (activity.isFinishing() || !interstitial.isLoaded()) {
            return;
        }
        // The toast uses the application context, not the activity.
        Toast.makeText(activity.getApplicationContext(), "Interstitial loaded", Toast.LENGTH_SHORT).show();
    }
}
