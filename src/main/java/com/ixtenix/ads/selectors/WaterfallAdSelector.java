/*
 * Picks one ad adapter by trying candidates in list order, one at a time, and returning the first
 * that reports a load within a per-type timeout. selectAd blocks its calling thread. For each
 * adapter it posts fetch to the UI handler, then waits on a lock condition that adLoadSuccess or
 * adLoadFailed signal. mWaitingAdapterName and mIsLoaded carry that hand-off and are guarded by
 * mLock. Subclasses supply only the timeout. With cycle mode on, adapters that won earlier rounds
 * are skipped until a round loads nothing.
 */
package com.ixtenix.ads.selectors;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.widget.Toast;

import com.ixtenix.ads.adapters.BaseAdapter;
import com.ixtenix.ads.configuration.BaseConfig;
import com.ixtenix.ads.interfaces.O7AdType;
import com.ixtenix.ads.utils.AgeGateInfo;
import com.ixtenix.ads.utils.logging.O7AdsLogger;
import com.ixtenix.ads.utils.logging.O7AdsLoggerFactory;
import com.ixtenix.funnetworks.util.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public abstract class WaterfallAdSelector<T extends BaseConfig> implements AdSelectorCallback, AdSelector<T> {

    private static final String TAG = WaterfallAdSelector.class.getSimpleName();
    /**
     * mCond.await releases this lock while waiting, which lets adLoadSuccess and adLoadFailed take
     * it and signal during a fetch.
     */
    private final Lock mLock = new ReentrantLock();
    private final Condition mCond = mLock.newCondition();
    private final Handler mUiHandler;
    private final O7AdType mAdType;
    private final Context mContext;
    private AgeGateInfo mAgeGateInfo;
    private O7AdsLogger mLogger;
    private boolean mCycleBanners;
    private boolean mIsDebugMode;
    /**
     * Cleared before each fetch, set by adLoadSuccess, and read only after await returns true.
     */
    private boolean mIsLoaded;
    private Toast mToast;
    /**
     * Written on the UI handler thread just before fetch and read by the callbacks only for an
     * error log; it is not guarded by mLock.
     */
    private String mFetchingAdapterName;
    /**
     * The adapter whose result the selector waits for, set and read under mLock; null between waits.
     */
    private String mWaitingAdapterName;
    /**
     * Winners of earlier rounds. They are consulted only when mCycleBanners is true and are
     * emptied when an online round loads nothing.
     */
    private List<BaseAdapter> mPreviouslyLoadedAdapterList = new ArrayList<>();

    public WaterfallAdSelector(O7AdType adType, Handler uiHandler, final Context context, AgeGateInfo ageGateInfo) {
        mUiHandler = uiHandler;
        mAdType = adType;
        // Only the application context is stored, so the selector keeps no reference to an
        // Activity it is handed.
        mContext = context.getApplicationContext();
        mAgeGateInfo = ageGateInfo;
        mLogger = O7AdsLoggerFactory.getO7AdsLogger(this);
    }

    @Override
    public AgeGateInfo getAgeGateInfo() {
        return mAgeGateInfo;
    }

    /**
     * Blocks for up to one timeout per tried adapter, so it must not run on the UI handler's own
     * thread: the posted fetch could not start until the wait had timed out. Returns null when
     * offline and leaves the cycle list alone.
     */
    @Override
    @Nullable
    public BaseAdapter selectAd(final Activity activity, T config, List<BaseAdapter> gridAndRegisteredProviders) {

        final BaseAdapter loadedAdapter;
        if (!Util.isOnline(activity.getApplicationContext())) {
            mLogger.debug("We are offline. Doing nothing...");
            loadedAdapter = null;
        } else {
            loadedAdapter = fetchAd(activity, config, gridAndRegisteredProviders);
            // With cycle mode on and providers [A, B]: round one loads A (list [A]); round two
            // skips A and loads B (list [A, B]); round three skips both, returns null and clears
            // the list; round four starts again from A.
            if (loadedAdapter == null) {
                mPreviouslyLoadedAdapterList.clear();
            } else {
                mPreviouslyLoadedAdapterList.add(loadedAdapter);
            }
        }
        return loadedAdapter;
    }

    @Nullable
    private BaseAdapter fetchAd(final Activity activity, T config, List<BaseAdapter> gridAndRegisteredProviders) {
        BaseAdapter loadedAdapter = null;

        // acquire lock
        mLock.lock();
        try {
            for (final BaseAdapter adapter : gridAndRegisteredProviders) {
                if (mCycleBanners && mPreviouslyLoadedAdapterList.contains(adapter)) {
                    continue;
                }
                // Such adapters are passed over without a fetch, a wait or a timeout call unless
                // the age gate allows tracked ads.
                if (adapter.isIBAMode() && !getAgeGateInfo().canTrackAndShowAgeGatePassedAds()) {
                    String message = adapter.getName() + " " + mAdType + " is a 13plus ad and we are not allowed to fetch it";
                    mLogger.debug(message);
                    showToast(message);
                } else {
                    String message = adapter.getName() + " " + mAdType + " trying to load";
                    showToast(message);
                    mLogger.debug(message);

                    adapter.resetOperationCount();
                    // Only this adapter's result may end the wait below.
                    mWaitingAdapterName = adapter.getName();
                    // All wait state is set under mLock before the post. A callback that fires
                    // before await begins must wait for the lock, which await releases, so its
                    // signal is not lost.
                    mIsLoaded = false;

                    // fetch runs on the UI handler thread while this thread still holds the lock
                    // until await.
                    getUiHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            // determine current fetching adapter
                            mFetchingAdapterName = adapter.getName();
                            adapter.fetch(activity, WaterfallAdSelector.this);
                        }
                    });

                    //wait for fetch to load or timeout
                    boolean resultInTheseSeconds = mCond.await(getTimeout(config), TimeUnit.SECONDS);
                    // Cleared once await has reacquired the lock, so a callback arriving after the
                    // loop ends matches no name either.
                    mWaitingAdapterName = null;
                    // Each adapter gets getTimeout(config) seconds; with a timeout of 10 and three
                    // silent adapters, one call blocks about 30 s. True means a callback signalled
                    // in time, and mIsLoaded tells success from failure.
                    if (resultInTheseSeconds) {
                        if (mIsLoaded) {
                            //returning loaded adapter
                            loadedAdapter = adapter;
                            message = adapter.getName() + " " + mAdType + " loaded";
                            showToast(message);
                            mLogger.debug(message);
                            // Leaves the loop still holding mLock; the finally releases it.
                            break;

                        } else {
                            message = adapter.getName() + " " + mAdType + " failed to load";
                            showToast(message);
                            mLogger.debug(message);
                        }
                    } else {
                        message = adapter.getName() + " " + mAdType + " timed out after " + getTimeout(config) + "s.";
                        showToast(message);
                        mLogger.debug(message);

                        // Only timed-out adapters are told; a late callback from one is ignored,
                        // as mWaitingAdapterName has moved on to the next adapter.
                        adapter.timeout();
                    }
                }
            }
        } catch (InterruptedException e) {
            // interrupted: stop waiting and report what was found so far, the interrupt kept
            Thread.currentThread().interrupt();
        } finally {
            mLock.unlock();
        }

        // An empty list skips the loop and takes the second branch. A non-empty list with no
        // winner, including an interrupted wait, logs the no-fill line with the list's toString.
        if (loadedAdapter == null && gridAndRegisteredProviders.size() != 0) {
            String message = "All " + mAdType + " ad providers in waterfall returned no fill. " + gridAndRegisteredProviders;
            mLogger.debug(message);
        } else if (gridAndRegisteredProviders.size() == 0) {
            String message = "For " + mAdType + ", there are no providers registered";
            mLogger.warning(message);
            showToast(message);
        }

        return loadedAdapter;

    }

    /**
     * Called by a fetching adapter, possibly on another thread; it only records the result and
     * wakes the thread waiting in fetchAd.
     */
    @Override
    public void adLoadSuccess(String adapterName) {
        // A result from any adapter but the one being waited for (e.g. late, after its timeout) is
        // dropped.
        if (!mFetchingAdapterName.equals(adapterName)) {
            mLogger.error(TAG, "fetchingAdapterName: " + mFetchingAdapterName + ", calledAdapterName: " + adapterName);
        }
        mLock.lock();
        try {
            // adapterName is the receiver because mWaitingAdapterName is null between waits; the
            // early return still unlocks in the finally.
            if (!adapterName.equals(mWaitingAdapterName)) {
                return;
            }
            mIsLoaded = true;
            mCond.signal();
        } finally {
            mLock.unlock();
        }
    }

    @Override
    public void adLoadFailed(String adapterName) {
        if (!mFetchingAdapterName.equals(adapterName)) {
            mLogger.error(TAG, "fetchingAdapterName: " + mFetchingAdapterName + ", calledAdapterName: " + adapterName);
        }
        mLock.lock();
        try {
            if (!adapterName.equals(mWaitingAdapterName)) {
                return;
            }
            // A failure also signals, ending the wait early so the next adapter is tried without
            // spending the full timeout.
            mIsLoaded = false;
            mCond.signal();
        } finally {
            mLock.unlock();
        }
    }

    public Handler getUiHandler() {
        return mUiHandler;
    }


    /**
     * @param cycleBanners when true, adapters loaded in previous rounds are skipped
     */
    public void setCycleBanners(boolean cycleBanners) {
        // Read at each adapter check in fetchAd; winners are added to the previous list whether or
        // not this is set.
        mCycleBanners = cycleBanners;
    }

    @Override
    public void setDebugMode(boolean isDebugMode) {
        mIsDebugMode = isDebugMode;
    }

    /**
     * Per-adapter wait in seconds, passed straight to Condition.await with TimeUnit.SECONDS.
     */
    protected abstract long getTimeout(T config);

    /**
     * Callable from any thread, since it only posts. The debug flag is checked when the Runnable
     * runs, not when it is posted.
     */
    private void showToast(final String message) {
        getUiHandler().post(new Runnable() {
            @Override
            public void run() {
                if (mIsDebugMode) {
                    // One Toast is made lazily and reused, so each message replaces the shown
                    // text. Its gravity is fixed at creation from the ad type.
                    if (mToast == null) {
                        mToast = Toast.makeText(mContext, "", Toast.LENGTH_SHORT);
                        int gravity = 0;
                        switch (mAdType) {
                            case REWARDED:
                                gravity = Gravity.CENTER;
                                break;
                            case INTERSTITIAL:
                                gravity = Gravity.BOTTOM;
                                break;
                            case BANNER:
                                gravity = Gravity.TOP;
                                break;
                            default:
                                break;
                        }

                        mToast.setGravity(gravity | Gravity.CENTER, 0, 0);
                    }

                    mToast.setText(message);
                    mToast.show();
                }
            }
        });
    }
}
