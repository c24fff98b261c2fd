package com.ixtenix.ads.managers;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.ViewGroup;

import com.ixtenix.ads.adapters.BaseAdapter;
import com.ixtenix.ads.configuration.BaseConfig;
import com.ixtenix.ads.events.BaseEventHandler;
import com.ixtenix.ads.interfaces.O7AdType;
import com.ixtenix.ads.interfaces.O7FullpageAd;
import com.ixtenix.ads.selectors.WaterfallAdSelector;

/**
 * Interstitials or rewarded videos: keeps the adapter that won the waterfall until it is shown.
 */
public class FullpageAdManager<C extends BaseConfig> extends BaseAdManager<C> implements O7FullpageAd {

    /**
     * Read again inside the posted runnable, so a show that runs between the post and the run
     * leaves nothing to report.
     */
    private volatile BaseAdapter mLoadedAdapter;
    private Activity mShowActivity;

    public FullpageAdManager(Context context, O7AdType adType, Class<C> configClass,
                             WaterfallAdSelector<C> selector, BaseEventHandler eventHandler, Handler uiHandler) {
        super(context, adType, configClass, selector, eventHandler, uiHandler);
    }

    /**
     * Runs the waterfall; when an ad is already loaded, its load is reported again instead.
     */
    @Override
    public void fetch(final Activity activity) {
        if (mLoadedAdapter != null) {
            mUiHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Checked a second time on the UI thread: a show in between clears it, and
                    // then no load is reported.
                    if (mLoadedAdapter != null) {
                        reportLoad(mLoadedAdapter);
                    }
                }
            });
            return;
        }
        runWaterfall(activity);
    }

    @Override
    protected void onWaterfallDone(Activity activity, BaseAdapter winner) {
        mLoadedAdapter = winner;
        reportLoad(winner);
    }

    /**
     * Shows the loaded ad once; with none loaded the show fails at once.
     */
    @Override
    public void show(Activity activity) {
        // Taken and cleared before showing, so one loaded ad is shown at most once. A second show
        // without a new fetch fails.
        BaseAdapter adapter = mLoadedAdapter;
        mLoadedAdapter = null;
        if (adapter == null) {
            mLogger.debug(mAdType + " show called with nothing loaded");
            // The failure is posted rather than called, so it arrives on the UI handler after show
            // has returned.
            mUiHandler.post(new Runnable() {
                @Override
                public void run() {
                    onAdShownFail(mAdType);
                }
            });
            return;
        }
        adapter.setTimestampAndPayload();
        // Kept so onAdShown can lay the barcode over this activity's content view.
        mShowActivity = activity;
        adapter.show(activity, this);
    }

    /** The barcode lies over the full-page ad while it is up. */
    @Override
    public void onAdShown(BaseAdapter adapter) {
        // With no activity recorded, the barcode is skipped, but the shown event still goes on.
        if (mShowActivity != null) {
            addBarcode(mShowActivity, (ViewGroup) mShowActivity.findViewById(android.R.id.content), adapter);
        }
        super.onAdShown(adapter);
    }

    @Override
    public void onAdClosed(BaseAdapter adapter, boolean isReward) {
        removeBarcode();
        super.onAdClosed(adapter, isReward);
    }

    @Override
    public boolean isLoaded() {
        return mLoadedAdapter != null;
    }
}
