/*
 * Keeps the library's process-wide state in static fields: the adapter registry, one shared
 * AgeGateInfo, the last activity and the four managers. init builds each manager with its own
 * waterfall selector and event handler, all sharing one UI handler and the same AgeGateInfo
 * object, so age gate and tracking changes made later reach every selector, and every adapter from
 * setupAdProviders on. Managers read the registry through getRegisteredAdapters each time they
 * build a waterfall, and they skip adapters whose setup has not finished, so registerProviders and
 * setupAdProviders have to run before ads are fetched. The manager getters return null until init
 * has run.
 */
package com.ixtenix.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.ixtenix.ads.adapters.BaseAdapter;
import com.ixtenix.ads.configuration.ClipConfig;
import com.ixtenix.ads.configuration.InterstitialConfig;
import com.ixtenix.ads.events.BannerEventHandler;
import com.ixtenix.ads.events.FloaterEventHandler;
import com.ixtenix.ads.events.NonRewardedEventHandler;
import com.ixtenix.ads.events.RewardedEventHandler;
import com.ixtenix.ads.interfaces.O7AdType;
import com.ixtenix.ads.interfaces.O7BannerAd;
import com.ixtenix.ads.interfaces.O7EventLogger;
import com.ixtenix.ads.interfaces.O7FullpageAd;
import com.ixtenix.ads.managers.BannerAdManager;
import com.ixtenix.ads.managers.BaseAdManager;
import com.ixtenix.ads.managers.FloaterAdManager;
import com.ixtenix.ads.managers.FullpageAdManager;
import com.ixtenix.ads.premiums.listeners.O7FloaterCallback;
import com.ixtenix.ads.selectors.BannerWaterfallAdSelector;
import com.ixtenix.ads.selectors.FloaterWaterfallAdSelector;
import com.ixtenix.ads.selectors.NonRewardedWaterfallAdSelector;
import com.ixtenix.ads.selectors.RewardedWaterfallAdSelector;
import com.ixtenix.ads.utils.AgeGateInfo;
import com.ixtenix.ads.utils.AgeGateState;
import com.ixtenix.ads.utils.HandlerFactory;
import com.ixtenix.ads.utils.logging.O7AdsLogger;
import com.ixtenix.ads.utils.logging.O7AdsLoggerFactory;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Entry point of the ads library: the registered adapters, the age gate and tracking state, and one
 * manager per ad type (made by init).
 */
public final class O7Ads {

    private static final O7AdsLogger LOGGER = O7AdsLoggerFactory.getO7AdsLogger(O7Ads.class);

    /** Registration order is kept; it is the waterfall order when the grid names no providers. */
    private static final Set<BaseAdapter> sAdapters = new LinkedHashSet<>();
    /**
     * One instance for the library's lifetime; init and setupAdProviders pass this same object
     * rather than its values, so the two setters below change what selectors and adapters already
     * hold.
     */
    private static final AgeGateInfo sAgeGateInfo = new AgeGateInfo();
    /**
     * Weak so a finished activity is not kept reachable; it starts empty, which lets
     * setupAdProviders detect a call made before init and return.
     */
    private static WeakReference<Activity> sActivity = new WeakReference<>(null);
    /**
     * The four managers stay null until init, and each init replaces all of them.
     */
    private static FullpageAdManager<InterstitialConfig> sInterstitials;
    private static FullpageAdManager<ClipConfig> sRewardedVideos;
    private static BannerAdManager sBanners;
    private static FloaterAdManager sFloaters;
    /**
     * Kept so managers created by a later init get the current flag; setDebugMode before init only
     * stores it here.
     */
    private static boolean sDebugMode;
    /**
     * Read only in setupAdProviders, so changing it reaches adapters at their next setup, not
     * those already set up.
     */
    private static boolean sTestMode;

    private O7Ads() {
    }

    /**
     * Makes the managers for this activity. No callback fires from here.
     */
    public static synchronized void init(Activity activity, O7EventLogger eventLogger, O7FloaterCallback floaterCallback) {
        // Callbacks set on managers from an earlier init are not carried over, because every
        // manager here is new and starts with no callback.
        sActivity = new WeakReference<>(activity);
        // The managers get the application context, so they do not hold the activity.
        Context context = activity.getApplicationContext();
        Handler ui = HandlerFactory.createUiHandler();
        sInterstitials = new FullpageAdManager<>(context, O7AdType.INTERSTITIAL, InterstitialConfig.class,
                new NonRewardedWaterfallAdSelector(ui, context, sAgeGateInfo), new NonRewardedEventHandler(eventLogger), ui);
        sRewardedVideos = new FullpageAdManager<>(context, O7AdType.REWARDED, ClipConfig.class,
                new RewardedWaterfallAdSelector(ui, context, sAgeGateInfo), new RewardedEventHandler(eventLogger), ui);
        sBanners = new BannerAdManager(context, new BannerWaterfallAdSelector(ui, context, sAgeGateInfo),
                new BannerEventHandler(eventLogger), ui);
        sFloaters = new FloaterAdManager(context, new FloaterWaterfallAdSelector(ui, context, sAgeGateInfo),
                new FloaterEventHandler(eventLogger), ui, floaterCallback);
        // Applies a debug flag that was set before init, since the managers did not exist then.
        for (BaseAdManager manager : managers()) {
            manager.setDebugMode(sDebugMode);
        }
        LOGGER.debug("init with " + sAdapters.size() + " adapters");
    }

    public static O7FullpageAd getInterstitials() {
        return sInterstitials;
    }

    public static O7FullpageAd getRewardedVideos() {
        return sRewardedVideos;
    }

    public static O7BannerAd getBanners() {
        return sBanners;
    }

    public static O7FullpageAd getFloaters() {
        return sFloaters;
    }

    /**
     * @return a new set holding the registered adapters, for the caller to add to and register
     */
    public static Set<BaseAdapter> getAdapters(Context context) {
        // Copied under the lock, so callers iterate without holding it and later registrations do
        // not change their copy.
        synchronized (sAdapters) {
            return new LinkedHashSet<>(sAdapters);
        }
    }

    /**
     * Adds the adapters to those already registered; one that has the name and type of a registered
     * adapter replaces it. Adapters not in the set stay registered.
     */
    public static void registerProviders(Set<BaseAdapter> adapters) {
        if (adapters == null) {
            return;
        }
        synchronized (sAdapters) {
            for (BaseAdapter adapter : adapters) {
                // Drops any other adapter with the same type and name: registering "x" as BANNER
                // removes an older "x"/BANNER but keeps "x"/INTERSTITIAL, and the newcomer goes to
                // the end of the order.
                Iterator<BaseAdapter> it = sAdapters.iterator();
                while (it.hasNext()) {
                    BaseAdapter old = it.next();
                    // The same instance is not removed, so registering it again leaves it where it
                    // was, because re-adding to a LinkedHashSet keeps the first position.
                    if (old != adapter && old.getAdType() == adapter.getAdType() && old.getName().equals(adapter.getName())) {
                        it.remove();
                    }
                }
                // the backend knows a provider by its grid name unless told otherwise
                if (adapter.getAdProviderBEIdentifier() == null) {
                    // Only fills a missing identifier; one set before registration is kept.
                    adapter.setAdProviderBEIdentifier(adapter.getName());
                }
                sAdapters.add(adapter);
            }
            LOGGER.debug("registered adapters: " + sAdapters);
        }
    }

    /**
     * @return the registered adapters of one type, in registration order
     */
    public static List<BaseAdapter> getRegisteredAdapters(O7AdType type) {
        // A fresh list each call lets managers iterate it on their worker thread outside the lock.
        List<BaseAdapter> result = new ArrayList<>();
        synchronized (sAdapters) {
            for (BaseAdapter adapter : sAdapters) {
                if (adapter.getAdType() == type) {
                    result.add(adapter);
                }
            }
        }
        return result;
    }

    /**
     * Passes the flags and the age gate to every registered adapter and runs its setup with the
     * activity given to init or onResume.
     */
    public static void setupAdProviders(String adProviderPriority, boolean isLateConfigUpdate) {
        // The activity comes from the latest init or onResume.
        Activity activity = sActivity.get();
        if (activity == null) {
            LOGGER.warning("setupAdProviders before init, nothing set up");
            return;
        }
        for (BaseAdapter adapter : getAdapters(activity)) {
            // The age gate and flags are handed over before setup, so setup runs with them.
            adapter.setAgeGateInfo(sAgeGateInfo);
            adapter.setDebugMode(sDebugMode);
            adapter.setTestMode(sTestMode);
            // A failing adapter is logged and the loop goes on; markSetupDone is skipped for it,
            // so waterfalls leave it out.
            try {
                adapter.setup(activity);
                adapter.markSetupDone();
            } catch (RuntimeException e) {
                LOGGER.error("setup", adapter + " setup failed", e);
            }
        }
    }

    /**
     * Both setters change the shared AgeGateInfo in place, so no adapter or selector needs to be
     * set up again.
     */
    public static void setAgeGateState(AgeGateState state, int birthYear) {
        sAgeGateInfo.setAgeGateState(state, birthYear);
    }

    public static void setAdTrackingEnabledStatus(boolean enabled) {
        sAgeGateInfo.setTrackingEnabled(enabled);
    }

    public static AgeGateInfo getAgeGateInfo() {
        return sAgeGateInfo;
    }

    /**
     * Synchronized like init, so a flag change cannot fall between init's manager creation and its
     * own flag pass.
     */
    public static synchronized void setDebugMode(boolean debugMode) {
        sDebugMode = debugMode;
        for (BaseAdManager manager : managers()) {
            manager.setDebugMode(debugMode);
        }
    }

    public static void setTestMode(boolean testMode) {
        sTestMode = testMode;
    }

    public static void onPause(Activity activity) {
        for (BaseAdapter adapter : getAdapters(activity)) {
            adapter.onPause(activity);
        }
    }

    public static void onResume(Activity activity) {
        // Later setupAdProviders calls use this activity; onPause leaves the stored one as it is.
        sActivity = new WeakReference<>(activity);
        for (BaseAdapter adapter : getAdapters(activity)) {
            adapter.onResume(activity);
        }
    }

    private static List<BaseAdManager> managers() {
        List<BaseAdManager> list = new ArrayList<>();
        // Managers still null before init are skipped, so the loops over this list do nothing
        // until init.
        for (BaseAdManager manager : new BaseAdManager[] {sInterstitials, sRewardedVideos, sBanners, sFloaters}) {
            if (manager != null) {
                list.add(manager);
            }
        }
        return list;
    }
}
