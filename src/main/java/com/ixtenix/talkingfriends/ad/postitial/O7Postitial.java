package com.ixtenix.talkingfriends.ad.postitial;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.ixtenix.funnetworks.util.Logger;

/**
 * The postitial: a house ad shown as the user leaves the app. While the app is in front it is
 * retrieved whenever the callback allows one; it is shown when the app goes to the background
 * with one retrieved and still allowed.
 */
public class O7Postitial {

    private static final String TAG = "O7Postitial";

    /**
     * True: quitting sends the user to the home screen (the app stays alive), and the postitial
     * shows on the way out.
     */
    public static boolean beAndroidCompliant = true;

    private static PostitialCallback callback;
    private static Context appContext;
    /**
     * This is static state shared by every activity: one retrieved postitial at a time.
     */
    private static boolean retrieved;

    public static void setupCallback(PostitialCallback postitialCallback) {
        callback = postitialCallback;
    }

    public static void init(Context context) {
        // The application context is kept when there is one, so no activity is held.
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static void setup(Activity activity) {
        init(activity);
        // setup forgets a retrieved postitial, so the next onResume asks again.
        retrieved = false;
    }

    public static void onResume(Activity activity) {
        // Once retrieved, later resumes don't ask again until it is shown or setup runs.
        if (callback == null || retrieved) {
            return;
        }
        if (callback.canShowPostitial()) {
            retrieved = true;
            Logger.debug(TAG, "postitial retrieved");
            callback.postitialRetrieved();
        }
    }

    public static void onPause(Activity activity) {
        // canShowPostitial is asked again here. If it refuses now, the postitial stays retrieved
        // for a later pause.
        if (callback == null || !retrieved || !callback.canShowPostitial()) {
            return;
        }
        // This is cleared first, so the next onResume retrieves a new one.
        retrieved = false;
        Context context = appContext != null ? appContext : activity.getApplicationContext();
        // The postitial is a long toast of the app's label on the application context, so it stays
        // up after the activity pauses.
        Toast.makeText(context, context.getApplicationInfo().loadLabel(context.getPackageManager()), Toast.LENGTH_LONG).show();
        Logger.debug(TAG, "postitial shown");
        callback.postitialShown();
    }
}
