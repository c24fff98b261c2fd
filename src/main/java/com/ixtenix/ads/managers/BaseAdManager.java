/*
 * Each manager owns one daemon worker thread and an AtomicBoolean, so at most one waterfall per ad
 * type runs at a time. The flag is cleared on the UI thread just before onWaterfallDone, so a run
 * requested from inside that callback can start. getWaterfall matches names against the O7Ads
 * registry, tries AdapterList.getS2SAdapterFromGridEntry for names with no registered adapter,
 * then keeps only set-up adapters and gives each its position and this manager's event handler.
 * The manager is also the AdOpenCloseCallback of shown adapters and forwards their events to the
 * host's callbacks. addBarcode always removes the previous barcode first, so a manager has at most
 * one barcode on screen.
 */
package com.ixtenix.ads.managers;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ixtenix.ads.O7Ads;
import com.ixtenix.ads.adapters.AdOpenCloseCallback;
import com.ixtenix.ads.adapters.AdapterList;
import com.ixtenix.ads.adapters.BaseAdapter;
import com.ixtenix.ads.barcode.AdBarcodePainter;
import com.ixtenix.ads.barcode.FingerprintPayload;
import com.ixtenix.ads.configuration.BaseConfig;
import com.ixtenix.ads.configuration.ConfigurationParser;
import com.ixtenix.ads.events.BaseEventHandler;
import com.ixtenix.ads.interfaces.O7AdCallbacks;
import com.ixtenix.ads.interfaces.O7AdInfo;
import com.ixtenix.ads.interfaces.O7AdType;
import com.ixtenix.ads.interfaces.O7SoftCallbacks;
import com.ixtenix.ads.selectors.WaterfallAdSelector;
import com.ixtenix.ads.utils.logging.O7AdsLogger;
import com.ixtenix.ads.utils.logging.O7AdsLoggerFactory;
import com.ixtenix.funnetworks.util.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Runs one ad type's waterfall: takes the registered adapters of the type in the grid's order (or
 * the manually selected one), lets the selector fetch them one by one on a worker thread, and
 * reports the result through O7AdCallbacks on the UI thread.
 */
public abstract class BaseAdManager<C extends BaseConfig> implements AdOpenCloseCallback {

    protected final O7AdsLogger mLogger = O7AdsLoggerFactory.getO7AdsLogger(this);
    protected final O7AdType mAdType;
    protected final Handler mUiHandler;
    private final Class<C> mConfigClass;
    private final ConfigurationParser mConfigurationParser;
    private final WaterfallAdSelector<C> mSelector;
    private final BaseEventHandler mEventHandler;
    /**
     * True while a waterfall runs, from runWaterfall's compareAndSet until the result is posted to
     * the UI thread.
     */
    private final AtomicBoolean mWaterfallRunning = new AtomicBoolean();
    /**
     * One thread, so queued tasks run one after another; as a daemon it does not keep the process
     * alive.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "O7Ads-" + mAdType);
            t.setDaemon(true);
            return t;
        }
    });
    /**
     * Volatile so a callback set from any thread is seen where results are reported.
     */
    protected volatile O7AdCallbacks mCallback;
    protected volatile O7SoftCallbacks mSoftCallback;
    /**
     * Read on the worker thread in getWaterfall, once per run; volatile makes a new list visible
     * there.
     */
    private volatile List<String> mManuallySelectedProviders;
    private static final int BARCODE_HEIGHT_DP = 4;
    private View mBarcode;
    private BaseAdapter mBarcodeAdapter;

    protected BaseAdManager(Context context, O7AdType adType, Class<C> configClass,
                            WaterfallAdSelector<C> selector, BaseEventHandler eventHandler, Handler uiHandler) {
        mAdType = adType;
        mConfigClass = configClass;
        // Application context so the parser does not hold an activity.
        mConfigurationParser = new ConfigurationParser(context.getApplicationContext());
        mSelector = selector;
        mEventHandler = eventHandler;
        mUiHandler = uiHandler;
    }

    public void setCallback(O7AdCallbacks callback) {
        mCallback = callback;
    }

    public void setSoftCallback(O7SoftCallbacks softCallback) {
        mSoftCallback = softCallback;
    }

    public void setManuallySelectedProviders(List<String> providers) {
        mManuallySelectedProviders = providers;
    }

    public BaseEventHandler getEventHandler() {
        return mEventHandler;
    }

    public O7AdType getAdType() {
        return mAdType;
    }

    public void setDebugMode(boolean debugMode) {
        mSelector.setDebugMode(debugMode);
    }

    /**
     * Starts the waterfall on the worker thread unless one is running; onWaterfallDone gets the
     * winner (or null) on the UI thread.
     */
    protected void runWaterfall(final Activity activity) {
        // A second request while one runs is dropped and gets no callback of its own; the caller
        // hears only the running waterfall's result.
        if (!mWaterfallRunning.compareAndSet(false, true)) {
            mLogger.debug(mAdType + " waterfall already running");
            return;
        }
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Stays null when the selector finds nothing or throws, and then reportLoad sends
                // onAdLoadFail.
                BaseAdapter winner = null;
                try {
                    // The config is read on every run, so a grid stored in between applies to the
                    // next waterfall.
                    C config = getConfig();
                    winner = mSelector.selectAd(activity, config, getWaterfall(activity.getApplicationContext(), config));
                } catch (RuntimeException e) {
                    mLogger.error("waterfall", mAdType + " waterfall failed", e);
                }
                final BaseAdapter result = winner;
                mUiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Cleared before onWaterfallDone, so a waterfall started from that
                        // callback is not rejected.
                        mWaterfallRunning.set(false);
                        onWaterfallDone(activity, result);
                    }
                });
            }
        });
    }

    protected abstract void onWaterfallDone(Activity activity, BaseAdapter winner);

    /**
     * The grid's config for this type, or the defaults when there is no grid yet.
     */
    C getConfig() {
        // The parser gives null when no grid is stored.
        C config = mConfigurationParser.getConfig(mConfigClass);
        if (config == null) {
            try {
                // Needs the public no-argument constructor; the field initializers of the config
                // class then give the defaults, such as a 10 second banner timeout.
                config = mConfigClass.newInstance();
            } catch (Exception e) {
                // Unchecked, so runWaterfall's handler catches it and the run ends with a null
                // winner.
                throw new IllegalStateException(e);
            }
        }
        return config;
    }

    /**
     * Adapters of this type that are set up, in the order of the manual selection, else the grid's
     * provider list, else registration order. Names the app has no adapter for are skipped.
     */
    List<BaseAdapter> getWaterfall(Context context, C config) {
        List<BaseAdapter> registered = O7Ads.getRegisteredAdapters(mAdType);
        // A manual list wins even when it is empty; an empty list gives an empty waterfall, not
        // the grid's list.
        List<String> names = mManuallySelectedProviders;
        if (names == null) {
            names = config.getProviderNames();
        }
        List<BaseAdapter> waterfall = new ArrayList<>();
        if (names == null) {
            // The grid names no providers, so every registered adapter of the type is used in
            // registration order.
            waterfall.addAll(registered);
        } else {
            // Example: names ["a","b","a"] with only "a" registered add "a" once, add "b" only if
            // AdapterList makes one for it, and skip the repeated "a".
            for (String name : names) {
                BaseAdapter found = null;
                for (BaseAdapter adapter : registered) {
                    // The registry holds one adapter per type and name, so at most one match
                    // exists.
                    if (adapter.getName().equals(name)) {
                        found = adapter;
                        break;
                    }
                }
                if (found == null) {
                    found = AdapterList.getS2SAdapterFromGridEntry(context, mUiHandler, config, null, name, null, mAdType);
                }
                if (found == null) {
                    mLogger.debug(mAdType + " provider " + name + " is not registered, skipped");
                } else if (!waterfall.contains(found)) {
                    waterfall.add(found);
                }
            }
        }
        List<BaseAdapter> ready = new ArrayList<>();
        for (BaseAdapter adapter : waterfall) {
            if (adapter.isSetupDone()) {
                // The index counts only ready adapters: for [a not set up, b, c], b gets 0 and c
                // gets 1.
                adapter.setGridIndex(ready.size());
                // The adapter's events go to this type's handler from now on.
                adapter.setEventHandler(mEventHandler);
                ready.add(adapter);
            } else {
                mLogger.debug(adapter.getName() + " " + mAdType + " is not set up, skipped");
            }
        }
        return ready;
    }

    // ---------------------------------------------------------------- the shown ad's barcode

    /**
     * Draws the shown ad's barcode (its fingerprint, the ad type, the payload and the show time
     * from setTimestampAndPayload) as a strip along the bottom of the parent, over the ad.
     */
    protected void addBarcode(Activity activity, ViewGroup parent, BaseAdapter adapter) {
        // This also clears the earlier adapter's payload.
        removeBarcode();
        FingerprintPayload payload = adapter.getPayload();
        // With no parent, or no payload because setTimestampAndPayload was not called, no barcode
        // is drawn, though the old one is already gone.
        if (parent == null || payload == null) {
            return;
        }
        // The type field is the enum ordinal, so reordering O7AdType changes what the barcode
        // encodes.
        mBarcode = AdBarcodePainter.setupExtendedBarCode(activity, adapter.getFingerPrint(), mAdType.ordinal(),
                payload.getPayload(), payload.getTimestamp());
        mBarcodeAdapter = adapter;
        // Added last, so it is drawn over the ad, along the parent's bottom edge.
        parent.addView(mBarcode, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                Util.dpToPx(activity, BARCODE_HEIGHT_DP), Gravity.BOTTOM));
    }

    /** The barcode goes with its ad. */
    protected void removeBarcode() {
        // The barcode may already be detached, for example when its container was cleared.
        if (mBarcode != null && mBarcode.getParent() instanceof ViewGroup) {
            ((ViewGroup) mBarcode.getParent()).removeView(mBarcode);
        }
        mBarcode = null;
        if (mBarcodeAdapter != null) {
            // The payload lives only as long as its barcode.
            mBarcodeAdapter.clearTimestampAndPayload();
            mBarcodeAdapter = null;
        }
    }

    // ---------------------------------------------------------------- adapter show callbacks

    @Override
    public void softPause(O7AdInfo adInfo) {
        // Without a soft callback the event is dropped, not queued for a callback set later.
        if (mSoftCallback != null) {
            mSoftCallback.softPause(adInfo);
        }
    }

    @Override
    public void softResume(O7AdInfo adInfo) {
        if (mSoftCallback != null) {
            mSoftCallback.softResume(adInfo);
        }
    }

    @Override
    public void onAdShown(BaseAdapter adapter) {
        // Each event gets a new O7AdInfo carrying this manager's type and the adapter.
        if (mCallback != null) {
            mCallback.onAdShowSuccess(new O7AdInfo(mAdType, adapter));
        }
    }

    @Override
    public void onAdShownFail(O7AdType adType) {
        // Passes on the type the adapter gave, unchanged.
        if (mCallback != null) {
            mCallback.onAdShowFail(adType);
        }
    }

    @Override
    public void onAdClicked(BaseAdapter adapter) {
        if (mCallback != null) {
            mCallback.onAdClicked(new O7AdInfo(mAdType, adapter));
        }
    }

    @Override
    public void onAdClosed(BaseAdapter adapter, boolean isReward) {
        if (mCallback != null) {
            mCallback.onAdClosed(new O7AdInfo(mAdType, adapter), isReward);
        }
    }

    /**
     * Without a callback the result is lost; a null winner is reported as a load failure of this
     * manager's type.
     */
    protected void reportLoad(BaseAdapter winner) {
        if (mCallback == null) {
            return;
        }
        if (winner != null) {
            mCallback.onAdLoadSuccess(new O7AdInfo(mAdType, winner));
        } else {
            mCallback.onAdLoadFail(mAdType);
        }
    }
}
