/*
 * Stand-in for the Qiji ad SDK (com.quanonor.Initialization). It "loads" an ad after a short delay
 * and shows a plain full-screen ad view over the activity, reporting through the Handler protocol
 * the adapters read: fetch results in arg1 (1 loaded, -1 failed; what 0 = banner shown), show
 * results in what (0 shown, -1 failed, 6 video completed, 7 page closed). A video plays for
 * VIDEO_MS, then completes and closes by itself; its close button closes it early (no reward).
 */
package com.quanonor;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.HashSet;
import java.util.Set;

public class Initialization {

    private static final String TAG = "QijiStandIn";
    static final long LOAD_MS = 300;
    static final long VIDEO_MS = 1000;

    private static boolean inited;
    private static boolean debuggable;
    private static final Set<Integer> loaded = new HashSet<>();
    private static final Handler main = new Handler(Looper.getMainLooper());

    public static void init(Activity activity, String appKey, String channelId) {
        inited = true;
        Log.i(TAG, "init appKey=" + appKey + " channel=" + channelId);
    }

    public static void setDebuggable(Activity activity, boolean debug) {
        debuggable = debug;
    }

    /**
     * Loads one ad of the style; answers on the handler after LOAD_MS.
     */
    public static void fetchAd(Activity activity, final int style, final Handler handler) {
        final boolean ok = inited;
        if (debuggable) {
            Log.i(TAG, "fetchAd style=" + style + " inited=" + ok);
        }
        later(new Runnable() {
            @Override
            public void run() {
                if (ok) {
                    synchronized (loaded) {
                        loaded.add(style);
                    }
                }
                send(handler, 0, ok ? 1 : -1);
            }
        }, LOAD_MS);
    }

    /**
     * Shows the loaded ad of the style over the activity; fails (what -1) when none is loaded.
     */
    public static void showAd(final Activity activity, final int style, final Handler handler) {
        main.post(new Runnable() {
            @Override
            public void run() {
                boolean ready;
                synchronized (loaded) {
                    ready = loaded.remove(style);
                }
                ViewGroup content = activity.findViewById(android.R.id.content);
                if (!ready || content == null) {
                    send(handler, -1, 0);
                    return;
                }
                final boolean video = style == StringUtils.AD_STYLE_VIDEO;
                final FrameLayout page = new FrameLayout(activity);
                page.setBackgroundColor(video ? Color.rgb(20, 40, 120) : Color.rgb(120, 30, 30));
                page.setClickable(true);
                TextView label = new TextView(activity);
                label.setText(video ? "Video ad (stand-in)" : "Interstitial ad (stand-in)");
                label.setTextColor(Color.WHITE);
                label.setTextSize(24);
                page.addView(label, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
                final Runnable close = new Runnable() {
                    @Override
                    public void run() {
                        if (page.getParent() != null) {
                            ((ViewGroup) page.getParent()).removeView(page);
                            send(handler, 7, 0);
                        }
                    }
                };
                Button closeButton = new Button(activity);
                closeButton.setText("X");
                closeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        close.run();
                    }
                });
                page.addView(closeButton, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
                content.addView(page, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                send(handler, 0, 0);
                if (video) {
                    later(new Runnable() {
                        @Override
                        public void run() {
                            if (page.getParent() != null) {
                                send(handler, 6, 0);
                                close.run();
                            }
                        }
                    }, VIDEO_MS);
                }
            }
        });
    }

    /**
     * A plain banner view; a tap reports what 1 (click) on the handler.
     */
    public static View bannerAdView(Activity activity, final Handler handler) {
        TextView banner = new TextView(activity);
        banner.setText("Banner ad (stand-in)");
        banner.setTextColor(Color.WHITE);
        banner.setGravity(Gravity.CENTER);
        banner.setBackgroundColor(Color.rgb(30, 110, 40));
        banner.setMinHeight((int) (50 * activity.getResources().getDisplayMetrics().density));
        banner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send(handler, 1, 1);
            }
        });
        return banner;
    }

    /**
     * Runs r on the main thread after ms of real time (a sleeping helper thread, so it does not
     * depend on the main looper's clock).
     */
    private static void later(final Runnable r, final long ms) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(ms);
                } catch (InterruptedException e) {
                    return;
                }
                main.post(r);
            }
        }, "QijiStandIn");
        t.setDaemon(true);
        t.start();
    }

    private static void send(Handler handler, int what, int arg1) {
        Message msg = handler.obtainMessage(what);
        msg.arg1 = arg1;
        handler.sendMessage(msg);
    }
}
