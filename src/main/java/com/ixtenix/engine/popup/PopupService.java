/*
 * Shows a floating chat-head popup over other apps while the home launcher is in the foreground,
 * or at all times when the "aFN" pref is "true". onCreate finds the home package, inflates the
 * popup layout, sets up a FloatingViewManager and starts a background thread. That thread polls
 * every 500 ms and posts showPopup or hidePopup to a main-thread handler. Each onStartCommand
 * fills the layout from intent extras (text, icons, sound, altId) and arms a one-time text reshow
 * and sound. Tapping the popup, or pressing Yes in yes/no style, launches the app and stops the
 * service; onDestroy removes the views and ends the polling.
 */
package com.ixtenix.engine.popup;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtenix.engine.EngineHelper;
import com.ixtenix.engine.R;
import com.ixtenix.engine.popup.library.FloatingViewListener;
import com.ixtenix.engine.popup.library.FloatingViewManager;
import com.ixtenix.engine.reminder.LocalReminder;
import com.ixtenix.funnetworks.analytics.bigquery.BigQueryEvent;
import com.ixtenix.funnetworks.push.BQEventQueue;

public class PopupService extends Service implements FloatingViewListener {

    /**
     * Intent extra set to true when the app is launched from the popup.
     */
    public final static String OPENED_FROM_POPUP = "openedPopup";

    /**
     * Pref flag asking the next show tick to expand the text bubble again; set on each start
     * command and cleared by showText.
     */
    public static final String RESHOW_TEXT = "reshowText";

    public static final String PREFS_NR_OF_POPUP_CLOSES = "nrOfPopupCloses";
    public static final String PREFS_IS_POPUP_SETTING_CHECKED = "isPopupSettingChecked";

    /**
     * Counts show ticks since the text was last expanded; reset on hide and on reshow, then
     * compared against seconds × 2 to collapse the text.
     */
    private int threadLoopCounter = 0;
    /**
     * Volatile because the polling thread reads it while destroyPopup clears it on the main
     * thread.
     */
    private volatile boolean isThreadRunning = true;
    private FloatingViewManager.Options options;
    private FloatingViewManager floatingViewManager;
    /**
     * Set once the layout is added to the window; the first show tick adds it, later ticks only
     * switch display mode.
     */
    private boolean isPopupInitialized;
    private Handler handler;
    private SharedPreferences prefs;
    private LinearLayout layoutPopup;
    private GestureDetector gestureDetector;
    /**
     * Static so the static logEvent can attach it; keeps the last non-null altId across start
     * commands.
     */
    private static String altId;
    private String text;

    /**
     * Ensures "show" is logged at most once per service instance.
     */
    private boolean eventLogged = false;
    /**
     * icon and bigIcon hold drawable resource ids; 0 means unset or not found, which getIdentifier
     * returns on failure.
     */
    private int icon = 0;
    private int bigIcon = 0;
    /**
     * Raw resource id of the sound; 0 plays nothing.
     */
    private int sound = 0;
    /**
     * Set by each start command and cleared by playSound, so one sound plays per start.
     */
    private boolean isPlaySound;

    @Override
    public void onCreate() {
        super.onCreate();

        // Resolves which package handles the HOME intent so the poller can match running processes
        // against it.
        Intent homeIntent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        ResolveInfo resolveInfo = getPackageManager().resolveActivity(homeIntent, PackageManager.MATCH_DEFAULT_ONLY);

        final String homePackageName = resolveInfo.activityInfo.packageName;

        gestureDetector = new GestureDetector(this, new SingleTapConfirm());

        // Inflated once with no parent; the same view is reused and refilled by every start
        // command.
        layoutPopup = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.popup_view, null, false);
        layoutPopup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In yes/no style a tap on the body does nothing; only Yes or a confirmed tap on
                // the chat head launches.
                if (!isYesNoDialogStyle(PopupService.this)) {
                    launchApp();
                }
            }
        });

        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

        windowManager.getDefaultDisplay().getMetrics(metrics);

        options = new FloatingViewManager.Options();
        options.shape = 1.0f;
        // 16 dp converted to pixels, e.g. 32 px at density 2.0.
        options.overMargin = (int) (16 * metrics.density);

        floatingViewManager = new FloatingViewManager(this, this);
        floatingViewManager.setFixedTrashIconImage(R.drawable.ic_trash_fixed);
        floatingViewManager.setActionTrashIconImage(R.drawable.ic_trash_action);

        // Handler on the main looper; every view and window change requested by the polling thread
        // goes through it.
        handler = new Handler(Looper.getMainLooper());
        prefs = getSharedPreferences("prefs", 0);

        // Started last so the thread only sees fields that are already set up.
        startListeningForProcesses(homePackageName);
    }

    /**
     * Opens the app's launch activity with extras marking the popup origin, logs "click", then
     * stops the service, whose onDestroy removes the popup.
     */
    private void launchApp() {
        Intent intentApp = getPackageManager().getLaunchIntentForPackage(getPackageName());
        intentApp.putExtra(OPENED_FROM_POPUP, true);
        // This extra carries the current time in milliseconds, not a boolean.
        intentApp.putExtra("launchedViaNotification", System.currentTimeMillis());
        intentApp.putExtra("reminder", "true");
        intentApp.putExtra("altId", altId);
        startActivity(intentApp);
        logEvent(this, "click");
        stopSelf();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // commit writes synchronously, so the flag is stored before the next tick reads it in
        // showText.
        prefs.edit().putBoolean(RESHOW_TEXT, true).commit();

        isPlaySound = true;

        // Only extras that are present overwrite fields; values from earlier starts otherwise
        // remain.
        getDataFromBundle(intent);

        // If no start has supplied text, the text bubble is hidden.
        if (text != null) {
            ((TextView) layoutPopup.findViewById(R.id.text_view_right_textview)).setText(text);
        } else {
            layoutPopup.findViewById(R.id.text_view_right).setVisibility(View.GONE);
        }

        // The small badges show the icon only when big-icon mode is off; otherwise they are
        // cleared.
        if (!isUseDifferentBigIcon(this) && icon != 0) {
            ((ImageView) layoutPopup.findViewById(R.id.chat_badge_left)).setImageResource(icon);
            ((ImageView) layoutPopup.findViewById(R.id.chat_badge_right)).setImageResource(icon);
        } else {
            ((ImageView) layoutPopup.findViewById(R.id.chat_badge_left)).setImageDrawable(null);
            ((ImageView) layoutPopup.findViewById(R.id.chat_badge_right)).setImageDrawable(null);
        }

        // Falls back to the app's "ic_chat_head" drawable, looked up by name, when big-icon mode
        // is off or no big icon resolved.
        if (isUseDifferentBigIcon(this) && bigIcon != 0) {
            ((ImageView) layoutPopup.findViewById(R.id.chat_head)).setImageResource(bigIcon);
        } else {
            int id = getResources().getIdentifier("ic_chat_head", "drawable", getPackageName());
            ((ImageView) layoutPopup.findViewById(R.id.chat_head)).setImageResource(id);
        }

        // Yes/no style centers the text, shows the buttons and routes chat-head touches through
        // the gesture detector.
        if(isYesNoDialogStyle(this)) {
            ((TextView)layoutPopup.findViewById(R.id.text_view_right_textview)).setGravity(Gravity.CENTER_HORIZONTAL);
            layoutPopup.findViewById(R.id.text_view_buttons).setVisibility(View.VISIBLE);
            layoutPopup.findViewById(R.id.chat_head).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Returning true consumes every touch, so only a confirmed single tap acts on
                    // the chat head.
                    gestureDetector.onTouchEvent(event);
                    return true;
                }
            });
            layoutPopup.findViewById(R.id.text_view_right_yes).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the prompt as used, so isYesNoDialogStyle returns false from then on.
                    getSharedPreferences("prefs", 0).edit().putString("yFN-consumed", "true").commit();
                    launchApp();
                }
            });
            layoutPopup.findViewById(R.id.text_view_right_no).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // No turns the popup off through EngineHelper and stops the service.
                    EngineHelper.togglePopupInternal(PopupService.this, false);
                    stopSelf();
                }
            });
        } else {
            layoutPopup.findViewById(R.id.text_view_buttons).setVisibility(View.GONE);
        }

        // If the process is killed, the last intent is redelivered so its extras are restored.
        return START_REDELIVER_INTENT;
    }

    @Override
    public void onDestroy() {

        destroyPopup();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onFinishFloatingView() {
        stopSelf();
    }

    private void destroyPopup() {
        // Views are removed only if they were added; nulling the manager makes later queued ticks
        // skip their view work.
        if (floatingViewManager != null && isPopupInitialized) {
            try {
                floatingViewManager.removeAllViewToWindow();
            } catch (Exception e) {
                e.printStackTrace();
            }
            floatingViewManager = null;
        }

        // The poller stops after its current sleep, because the thread is not interrupted.
        isThreadRunning = false;
    }

    private void getDataFromBundle(Intent intent) {
        if(intent != null && intent.getExtras() != null) {
            Bundle bundle = intent.getExtras();
            // The "long" extra supplies the bubble text.
            if (bundle.getString("long") != null) {
                text = bundle.getString("long");
            }
            // Yes/no style replaces any "long" text with a fixed string resource.
            if(isYesNoDialogStyle(this)) {
                text = getString(R.string.popup_text_group_e);
            }
            if (bundle.getString("altId") != null) {
                altId = bundle.getString("altId");
            }
            if (bundle.getString("icon") != null) {
                // An icon name maps to "popup_<name>" and "ic_chat_head_<name>"; e.g. "x" looks up
                // popup_x and ic_chat_head_x, each 0 if absent.
                icon = getResources().getIdentifier("popup_" + bundle.getString("icon"), "drawable", getPackageName());
                bigIcon = getResources().getIdentifier("ic_chat_head_" + bundle.getString("icon"), "drawable", getPackageName());
            }

            // An icon name that LocalReminder links to altId overrides the extra, but only for ids
            // that resolve to non-zero.
            if (altId != null) {
                String iconName = LocalReminder.getIconName(altId);
                if (iconName != null) {
                    int tmpIcon = getResources().getIdentifier("popup_" + iconName, "drawable", getPackageName());
                    int tmpBigIcon = getResources().getIdentifier("ic_chat_head_" + iconName, "drawable", getPackageName());
                    if (tmpIcon != 0) {
                        icon = tmpIcon;
                    }
                    if (tmpBigIcon != 0) {
                        bigIcon = tmpBigIcon;
                    }
                }
            }

            // A "sound" extra that is null or "true" clears the sound; any other value is a raw
            // resource name with ".wav" removed, e.g. "beep.wav" becomes "beep".
            if (bundle.containsKey("sound")) {
                if (bundle.getString("sound") != null && !bundle.getString("sound").equals("true")) {
                    sound = getResources().getIdentifier(bundle.getString("sound").replace(".wav", ""), "raw", getPackageName());
                } else {
                    sound = 0;
                }
            }
        }
    }

    private void startListeningForProcesses(final String homePackageName) {
        new Thread() {
            public void run() {
                // The check runs off the main thread because it may scan /proc; each loop ends
                // with a 500 ms sleep.
                while (isThreadRunning) {
                    try {
                        // With always-show on, the /proc scan is skipped.
                        if (isAlwaysShow(PopupService.this) || ProcessUtils.isHomePackageForegroundProcess(homePackageName)) {
                            showPopup();
                        } else {
                            hidePopup();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any failure, such as an unreadable /proc, ends polling for good and the
                        // popup keeps its last state.
                        break;
                    }

                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }

    /**
     * Settings.canDrawOverlays needs API 23; the annotation silences the lint check.
     */
    @SuppressLint("NewApi")
    private void showPopup() {
        // Without overlay permission nothing is shown, counted, played or logged.
        if (!Settings.canDrawOverlays(this)) {
            return;
        }

        handler.post(new Runnable() {

            @Override
            public void run() {

                // The first tick adds the view to the window; later ticks show it, re-expand armed
                // text and count toward collapsing it.
                if (isPopupInitialized == false) {
                    floatingViewManager.addViewToWindow(layoutPopup,
                            options);

                    isPopupInitialized = true;
                } else {
                    if (floatingViewManager != null) {
                        floatingViewManager.setDisplayMode(FloatingViewManager.DISPLAY_MODE_SHOW_ALWAYS);
                        showText();

                        threadLoopCounter++;
                        // the process check runs every 500 ms, so two ticks per second
                        if(!isYesNoDialogStyle(PopupService.this)) {
                            // With the default "dFN" of "5", the text collapses after 10 visible
                            // ticks, about 5 seconds.
                            if (threadLoopCounter >= (getSecondsOfTextShow(PopupService.this) * 2)) {
                                floatingViewManager.showText(false);
                            }
                        }
                    }
                }
                // Called on every tick but plays at most once per start, through isPlaySound.
                playSound();

                if(!eventLogged) {
                    eventLogged = true;
                    logEvent(PopupService.this, "show");
                }
            }
        });
    }

    private void hidePopup() {
        handler.post(new Runnable() {

            @Override
            public void run() {

                if (floatingViewManager != null) {
                    floatingViewManager.setDisplayMode(FloatingViewManager.DISPLAY_MODE_HIDE_ALWAYS);
                    threadLoopCounter = 0;
                }
            }
        });
    }

    private void showText() {
        // Reading and clearing the flag makes the bubble expand once per start command.
        boolean isShowTextAgain = prefs.getBoolean(RESHOW_TEXT, false);

        if(isShowTextAgain) {
            prefs.edit().putBoolean(RESHOW_TEXT, false).commit();
            floatingViewManager.showText(true);
            threadLoopCounter = 0;

        }
    }

    private void playSound() {
        if(isPlaySound && sound != 0) {
            isPlaySound = false;
            // A new single-stream pool on the notification stream for each sound; playback waits
            // for the load-complete callback.
            SoundPool sp = new SoundPool(1, AudioManager.STREAM_NOTIFICATION, 0);

            sp.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                    // Status 0 means the sample loaded.
                    if(status == 0) {
                        soundPool.play(sampleId, 1, 1, 0, 0, 1);
                    }
                }
            });

            sp.load(this, sound, 1);
        }
    }

    /**
     * Logs a "notification" analytics event with p1 "floating", plus the last altId as p2 when
     * known.
     */
    public static void logEvent(Context context, String eventId){
        BigQueryEvent.Builder bqEvent = new BigQueryEvent.Builder("notification", eventId);
        bqEvent.setP1("floating");
        if(altId != null) {
            bqEvent.setP2(altId);
        }
        BQEventQueue.logEvent(context, bqEvent.build(context));

    }

    public static int getNrOfPopupClosesNeeded(Context context) {
        // Pref values are stored as strings and parsed, so a non-numeric value throws
        // NumberFormatException.
        return Integer.parseInt(context.getSharedPreferences("prefs", 0).getString("sFN", "3"));
    }

    public static int getSecondsOfTextShow(Context context) {
        // Seconds the text bubble stays expanded; the default is 5.
        return Integer.parseInt(context.getSharedPreferences("prefs", 0).getString("dFN", "5"));
    }

    public static boolean isAlwaysShow(Context context) {
        // Only the exact string "true" turns this on.
        return context.getSharedPreferences("prefs", 0).getString("aFN", "false").equals("true");
    }

    public static boolean isJustClassic(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("prefs", 0);
        if(context.getPackageName().contains("com.ixtenix.mytalkingangelafree")) {
            return prefs.getString("cFN", "true").equals("true");
        } else {
            return prefs.getString("cFN", "true").equals("true");
        }
    }

    public static boolean isUseDifferentBigIcon(Context context) {
        return context.getSharedPreferences("prefs", 0).getString("iFN", "false").equals("true");
    }

    public static boolean isYesNoDialogStyle(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("prefs", 0);
        // Active only while "yFN" is "true" and "yFN-consumed" is still "false"; the Yes button
        // sets the latter to "true".
        return prefs.getString("yFN", "false").equals("true") && prefs.getString("yFN-consumed", "false").equals("false");
    }

    /**
     * Used on the chat head in yes/no style: a confirmed single tap launches the app.
     */
    public class SingleTapConfirm extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapConfirmed(MotionEvent event) {
            launchApp();
            return true;
        }
    }
}
