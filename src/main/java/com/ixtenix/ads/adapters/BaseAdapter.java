package com.ixtenix.ads.adapters;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ixtenix.ads.barcode.FingerprintPayload;
import com.ixtenix.ads.events.BaseEventHandler;
import com.ixtenix.ads.interfaces.O7AdInfo;
import com.ixtenix.ads.interfaces.O7AdType;
import com.ixtenix.ads.interfaces.O7AdapterInfo;
import com.ixtenix.ads.interfaces.O7LoadStatus;
import com.ixtenix.ads.selectors.AdSelectorCallback;
import com.ixtenix.ads.utils.AgeGateInfo;
import com.ixtenix.ads.utils.logging.O7AdsLogger;
import com.ixtenix.ads.utils.logging.O7AdsLoggerFactory;
import com.ixtenix.funnetworks.util.NonObfuscatable;
import com.ixtenix.funnetworks.util.Util;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class BaseAdapter<T extends BaseAdapter.GridParams> implements O7AdapterInfo {

    private static final String TAG = BaseAdapter.class.getSimpleName();

    private O7AdsLogger mLogger;
    AdOpenCloseCallback mAdOpenCloseCallback;
    private final Context mApplicationContext;
    private final String mGridName;
    private final O7AdType mAdType;
    /**
     * Default fingerprint until setFingerPrint() is called.
     */
    private int mFingerprint = 999;
    private boolean mIBAMode;
    private boolean mIsTestMode;
    private boolean mIsDebugMode;
    private AgeGateInfo mAgeGateInfo;
    private int mGridIndex;
    private FingerprintPayload mPayload;
    private boolean timeoutCalled;
    private boolean mIsSetupDone;
    private String mAdProviderBEIdentifier;
    private long mLoadStartTime;
    private AdSelectorCallback mFetchCallback;
    private BaseEventHandler mEventHandler;
    private GridParams mGridParams;
    /**
     * Every provider callback below is posted here, so listeners always run on this handler's
     * thread. Replace it with setUiHandler() before the first callback.
     */
    private Handler mUiHandler = new Handler(Looper.getMainLooper());
    private Integer mTimeoutSeconds;
    /**
     * Counts open operations: fetch adds one, and timeout or a load result takes one away.
     * Expected values are only 0 or 1.
     */
    private final AtomicInteger mOperationCountGuard = new AtomicInteger();

    public BaseAdapter(Context context, String gridName, O7AdType type) {
        mApplicationContext = context.getApplicationContext();
        mGridName = gridName;
        mAdType = type;
        mLogger = O7AdsLoggerFactory.getO7AdsLogger(this);
    }

    public O7AdsLogger getLogger() {
        return mLogger;
    }

    /**
     * Will change the logger name of the adapter.
     *
     * @param name Name of the tag
     */
    public void setLoggerName(String name) {
        mLogger = O7AdsLoggerFactory.getO7AdsLogger(name);
    }

    /**
     * Sets up any SDKs the adapter needs.
     *
     * @param activity - parent Activity to act on in setup method.
     *
     *                 IMPORTANT NOTE: !!ALERT!!
     *
     *                 KEEPING A STATIC REFERENCE TO THIS ACTIVITY IN ANY NON O7ADSMANAGER, EVEN
     *                 IN THE ADAPTER ITSELF, WILL CAUSE MEMORY LEAKS!!! USE ONLY AS LOCAL REFERENCE
     */
    public void setup(Activity activity) {
    }

    public void setEventHandler(BaseEventHandler handler) {
        mEventHandler = handler;
    }

    /**
     * Set internal Handler that is used upon onAdLoadSuccess, onAdShownSuccess callbacks to switch
     * over to UI thread. By default a Handler on the main looper is used.
     *
     * @param uiHandler UI thread Handler
     */
    public void setUiHandler(Handler uiHandler) {
        mUiHandler = uiHandler;
    }

    /**
     * @return the unique identifier of the grid
     */
    @Override
    public String getName() {
        return mGridName;
    }

    /**
     * Starts loading an ad.
     *
     * @param fetchCallback callback that accepts success, failure
     */
    public void fetch(Activity activity, AdSelectorCallback fetchCallback) {
        //when fetch is called we check and increase operation count to note that one operation has
        // now been started. Operation count represents how many operations are going at the moment.
        //only allowed value here is 1. If fetch is called and operation count is bigger, developer
        //probably forgot to call timeout() before requesting another show.
        int operationCount = mOperationCountGuard.incrementAndGet();
        // Only the first fetch of a cycle proceeds. A second fetch before timeout() still leaves
        // the counter raised, so the matching timeout() must also run to bring it back to zero.
        if (operationCount == 1) {
            // The callback is stored only on an accepted fetch, so a rejected fetch never replaces
            // the listener of the running one.
            mFetchCallback = fetchCallback;
            timeoutCalled = false;
            // Start time read by getLoadTimeMs(); before the first fetch it measures from the
            // epoch.
            mLoadStartTime = System.currentTimeMillis();
            // Counter and callback are set before the subclass fetch, so a provider that reports a
            // result at once already finds them in place.
            fetch(activity);
            if (mEventHandler != null) {
                mEventHandler.fetchCalled(this);
            }
        } else {
            mLogger.error(TAG, "Wrong method operation call order. Doing nothing. "
                    + "Operation call count is: " + mOperationCountGuard.get());
        }
    }

    public void show(Activity activity, AdOpenCloseCallback adOpenCloseCallback) {
        // The show listener is replaced on every show, with no counter check; later show callbacks
        // go only to this listener.
        mAdOpenCloseCallback = adOpenCloseCallback;
        show(activity);
        if (mEventHandler != null) {
            mEventHandler.showCalled(this);
        }
    }

    /**
     * Called externally to clean up after fetch. Adapter is allowed to clear up resources in this
     * method. It is assumed that after timeout() has been called only
     * valid method call is fetch(). If show() is called after onAdLoadSuccess or after onAdShowFail
     * callback, developer has called show() method too late. It is developers responsibility to
     * call timeout() after callbacks.
     */
    public void timeout() {
        //when timeout is called we check and decrease operation call count. After decrement is
        // completed the only allowed value must be 0. If anything else, timeout has been called
        // more times after successful fetch or show was called and operation had not been yet
        // increased. No matter if call is after fetch or after show, the timeout should only be called
        // once after fetch or show had been called.
        int operationCount = mOperationCountGuard.decrementAndGet();
        // Reaching 0 closes the cycle that fetch() opened. Any other value is logged, but the
        // decrement is not undone, so the counter stays off until resetOperationCount().
        if (operationCount == 0) {
            timeoutCalled = true;
            if (mEventHandler != null) {
                mEventHandler.timeoutCalled(this);
            }
        } else {
            mLogger.error(TAG, "Wrong method operation call order. Doing nothing. "
                    + "Operation call count is: " + mOperationCountGuard.get());
        }
    }

    public boolean isTimeoutCalled() {
        return timeoutCalled;
    }

    @Override
    public String getAdProviderBEIdentifier() {
        return mAdProviderBEIdentifier;
    }

    public void setAdProviderBEIdentifier(String adProviderBEIdentifier) {
        this.mAdProviderBEIdentifier = adProviderBEIdentifier;
    }

    /**
     * Time elapsed since fetch was started
     */
    public long getLoadTimeMs() {
        // Meaningful only after fetch() has stored the start time; it keeps growing after the load
        // ends.
        return System.currentTimeMillis() - mLoadStartTime;
    }

    /**
     * Allows fetching and show to be called on the adapter.
     */
    public boolean isSetupDone() {
        return mIsSetupDone;
    }

    /**
     * Called at the end of adapter setup.
     */
    public void markSetupDone() {
        mIsSetupDone = true;
    }

    /**
     * Gets called in the fetch
     *
     * @param activity Privileged activity of the application that is known to exist .
     */
    public abstract void fetch(Activity activity);

    /**
     * Get the appropriate placement id for the provider
     */
    public abstract String getPlacementId();

    /**
     * Gets called when the application is paused by the user
     */
    public void onPause(Activity activity) {

    }

    /**
     * Gets called when the application resumes
     */
    public void onResume(Activity activity) {

    }

    public int getGridIndex() {
        return this.mGridIndex;
    }

    public void setGridIndex(int index) {
        this.mGridIndex = index;
    }

    public Context getApplicationContext() {
        return mApplicationContext;
    }

    public O7AdType getAdType() {
        return mAdType;
    }

    public void setTimeoutOverride(int timeout) {
        mTimeoutSeconds = timeout;
    }

    @Override
    public String toString() {
        return "BaseAdapter{" +
                "name='" + mGridName + '\'' +
                ", adType=" + mAdType +
                '}';
    }

    /**
     * Forwards a soft pause to the registered open/close callback on the UI thread.
     */
    public void softPause() {
        final BaseAdapter adapter = this;
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                mLogger.warning(getName() + " softPause called, mAdopenCloseCallback is null = " +
                        (mAdOpenCloseCallback == null));
                if (mAdOpenCloseCallback != null) {
                    mAdOpenCloseCallback.softPause(new O7AdInfo(adapter.getAdType(), adapter));
                }
            }
        });
    }

    /**
     * Forwards a soft resume to the registered open/close callback on the UI thread.
     */
    public void softResume() {
        final BaseAdapter adapter = this;
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                mLogger.warning(getName() + " softResume called, mAdopenCloseCallback is null = " +
                        (mAdOpenCloseCallback == null));
                if (mAdOpenCloseCallback != null) {
                    mAdOpenCloseCallback.softResume(new O7AdInfo(adapter.getAdType(), adapter));
                }
            }
        });
    }

    /**
     * Propagates info of ad loading success to adapter manager and
     * notifies event handler that the ad load was successful.
     */
    public void onAdLoadSuccess() {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                // The same counter is shared with fetch() and timeout(). If timeout() already
                // brought it to 0, this drops it to -1 and the late result is dropped instead of
                // reaching the caller.
                int operationCount = mOperationCountGuard.decrementAndGet();
                if (operationCount == 0) {
                    //when load success got called we check and decrease operation call count.
                    // Operation call count is now 0 and we can now call client success callback.
                    // If operation count was higher it means client has miscalculated something
                    // with timeouts and callback could cause unexpected results in client.
                    mLogger.debug(getName() + " Load success");
                    // mFetchCallback is set only by an accepted fetch(); a load result with no
                    // prior fetch() would hit null here.
                    mFetchCallback.adLoadSuccess(getName());
                    if (mEventHandler != null) {
                        mEventHandler.onAdLoadSuccessCalled(BaseAdapter.this);
                    }
                } else {
                    mLogger.warning(getName() + " Got callback after timeout has been reached. Doing nothing. "
                            + "Operation call count is: " + mOperationCountGuard.get());
                }
            }
        });
    }

    /**
     * Propagates info of ad loading failure to adapter manager and
     * notifies event handler the ad load failed.
     */
    public void onAdLoadFailed(O7LoadStatus failReason) {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                // The counter works as in onAdLoadSuccess: a failure that arrives after timeout()
                // drives it below zero and is only logged.
                int operationCount = mOperationCountGuard.decrementAndGet();
                if (operationCount == 0) {
                    //when load fail got called we check and decrease operation call count.
                    // Operation call count is now 0 and we can now call client fail callback.
                    // If operation count was higher it means client has miscalculated something
                    // with timeouts and callback could cause unexpected results in client.

                    mLogger.warning(getName() + " Load failed");
                    mFetchCallback.adLoadFailed(getName());
                    if (mEventHandler != null) {
                        mEventHandler.onAdLoadFailCalled(BaseAdapter.this, failReason);
                    }
                } else {
                    mLogger.warning(getName() + " Got callback after timeout has been reached. Doing nothing. "
                            + "Operation call count is: " + mOperationCountGuard.get());
                }
            }
        });
    }

    /**
     * Propagates info of ad showing success to adapter manager and
     * notifies event handler that the ad was successfully shown.
     */
    public void onAdShowSuccess() {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                // Show, click and close callbacks are dropped, with only a log line, when no
                // show() has registered a listener.
                if (mAdOpenCloseCallback != null) {
                    mAdOpenCloseCallback.onAdShown(BaseAdapter.this);
                    if (mEventHandler != null) {
                        mEventHandler.onAdShowSuccessCalled(BaseAdapter.this);
                    }
                } else {
                    mLogger.warning(getName() + " Got callback from ad provider but no listener is registered. "
                            + "Doing nothing");
                }
            }
        });
    }

    /**
     * Propagates info of ad showing failure to adapter manager and
     * notifies event handler that the ad failed to show.
     */
    public void onAdShowFail() {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mAdOpenCloseCallback != null) {
                    mAdOpenCloseCallback.onAdShownFail(getAdType());
                    if (mEventHandler != null) {
                        mEventHandler.onAdShowFailCalled(BaseAdapter.this);
                    }
                } else {
                    mLogger.warning(getName() + " Got callback from ad provider but no listener is registered. "
                            + "Doing nothing");
                }
            }
        });
    }

    /**
     * Propagates info of ad click to adapter manager and
     * notifies event handler that the ad was clicked.
     */
    public void onAdClicked() {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mAdOpenCloseCallback != null) {
                    mAdOpenCloseCallback.onAdClicked(BaseAdapter.this);
                    if (mEventHandler != null) {
                        mEventHandler.onAdClickCalled(BaseAdapter.this);
                    }
                } else {
                    mLogger.warning(getName() + " Got callback from ad provider but no listener is registered. "
                            + "Doing nothing");
                }
            }
        });
    }

    /**
     * Propagates info of ad closing to adapter manager and
     * notifies event handler that the ad was closed.
     *
     * @param isReward true if reward ad.
     */
    public void onAdClosed(final boolean isReward) {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mAdOpenCloseCallback != null) {
                    mAdOpenCloseCallback.onAdClosed(BaseAdapter.this, isReward);
                    if (mEventHandler != null) {
                        mEventHandler.onAdClosedCalled(BaseAdapter.this, isReward);
                    }
                } else {
                    mLogger.warning(getName() + " Got callback from ad provider but no listener is registered. "
                            + "Doing nothing");
                }
            }
        });
    }

    /**
     * Enables ads to be loaded and shown in IBA mode and adds the "-13plus" suffix to the
     * logger tag.
     */
    public BaseAdapter enableIBAMode() {
        mIBAMode = true;
        // The suffix goes onto the current logger, so calling setLoggerName() afterwards gives a
        // logger without it.
        mLogger.setTagSuffix("-13plus");
        return this;
    }

    /**
     * @return True if adapter has been placed in IBA mode.
     */
    public boolean isIBAMode() {
        return mIBAMode;
    }

    /**
     * Used to set the age gate info.
     *
     * @param ageGateInfo Object containing the age and region info.
     */
    public void setAgeGateInfo(AgeGateInfo ageGateInfo) {
        this.mAgeGateInfo = ageGateInfo;
    }

    /**
     * Gets the age gate info that was set using the setAgeGateInfo() method.
     *
     * @return The currently held AgeGateInfo object.
     */
    public AgeGateInfo getAgeGateInfo() {
        return mAgeGateInfo;
    }

    /**
     * Enables test mode. Default is disabled.
     */
    public void setTestMode(boolean enabled) {
        mIsTestMode = enabled;
    }

    public boolean isTestMode() {
        return mIsTestMode;
    }

    /**
     * Enables debug mode. Default is disabled.
     */
    public void setDebugMode(boolean enabled) {
        mIsDebugMode = enabled;
    }

    boolean isDebugMode() {
        return mIsDebugMode;
    }

    /**
     * @return fingerprint ID.
     */
    public int getFingerPrint() {
        return mFingerprint;
    }

    /**
     * @param value - fingerprint ID.
     * @return BaseAdapter for better fluency of code.
     */
    public BaseAdapter setFingerPrint(int value) {
        mFingerprint = value;
        return this;
    }

    public FingerprintPayload getPayload() {
        return mPayload;
    }

    public void setTimestampAndPayload() {
        mPayload = new FingerprintPayload();
    }

    public void clearTimestampAndPayload() {
        mPayload = null;
    }

    public void setGridParams(String json) {
        try {
            // A null or empty json clears the params; the next getGridParams() then builds fresh
            // defaults.
            if (json == null || json.equals("")) {
                mGridParams = null;
            } else {
                // getGridParams() is called only for its runtime class, which may create defaults
                // first. On a parse error the previous params stay in place.
                mGridParams = Util.JSONStringToObj(json, getGridParams().getClass());
            }
            mLogger.debug("Setting dynamic grid params for " + toString() + " " + mGridParams);
        } catch (IOException e) {
            mLogger.error(TAG, "Error in setting dynamic grid params for " + toString() + " " + json, e);
        }
    }

    /**
     * This is null-safe method. If params have not been set, new default params are created.
     *
     * @return grid parameters
     */
    public T getGridParams() {
        // Lazily creates defaults, so this never returns null unless newGridParams() does.
        if (mGridParams == null) {
            mGridParams = newGridParams();
        }

        return (T) mGridParams;
    }

    protected abstract T newGridParams();

    /**
     * Resets operation call count value in adapter to zero.
     *
     * This method <i>must not be executed on the UI thread</i>
     */
    public void resetOperationCount() {
        // This resets a counter that UI-thread callbacks also change. The guard makes the reset
        // fail fast when called from the UI thread.
        Util.ensureNotUiThread();
        mOperationCountGuard.set(0);
    }

    /**
     * There is no need to handle all possible exceptions while checking parameter values using
     * reflection
     * @param param Grid parameter
     * @param field Grid field
     * @return False if grid param is present.
     */
    private boolean isGridParamsNull(GridParams param, Field field) {
        boolean paramNullCheck = false;
        try {
            // A field that cannot be read counts as missing, the same as a null value.
            if (field.get(param) == null) {
                paramNullCheck = true;
            }
        } catch (Exception e) {
            paramNullCheck = true;
        }
        return paramNullCheck;
    }

    /**
     * Checks the parameters that were passed from BE to every provider
     * and returns true if they are valid.
     * Uses reflection to go through all the fields.
     *
     * @return true if in the grid parameters no errors are found, otherwise false
     */
    public boolean checkGridParams() {
        boolean res = true;
        GridParams param = getGridParams();
        // getGridParams() creates defaults when none exist, so this branch is entered unless
        // newGridParams() returns null.
        if (param != null) {
            // getFields() sees only public fields, including inherited ones; private or protected
            // fields are never checked.
            Field[] fields = param.getClass().getFields();
            for (Field f : fields) {
                if (isGridParamsNull(param, f)) {
                    res = false;
                    getLogger().error("Grid parameter with the name '"
                            + f.getName() + "' for provider " + getName()
                            + " is null. Please check BE configuration!");
                    // Stops at the first null field, so only one missing parameter is logged per
                    // check.
                    break;
                }
            }
        }

        return res;
    }

    public static abstract class GridParams implements NonObfuscatable {
        @Override
        public String toString() {
            // The hash code is appended so that two param objects with equal content still print
            // differently.
            return this.getClass().getName() + "{" + getParams() + "}@" + this.hashCode();
        }

        protected String getParams() {
            return "";
        }
    }

}
