/*
 * show records that a banner is wanted and in which container, then either attaches the adapter
 * kept from an earlier waterfall or starts one. When the waterfall ends, onWaterfallDone keeps the
 * winner and attaches it only if hide was not called in the meantime. Once a winner is kept, later
 * shows reuse it and do not fetch again.
 */
package com.ixtenix.ads.managers;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ixtenix.ads.adapters.BannerAdapter;
import com.ixtenix.ads.adapters.BaseAdapter;
import com.ixtenix.ads.configuration.BannerConfig;
import com.ixtenix.ads.events.BaseEventHandler;
import com.ixtenix.ads.interfaces.O7AdType;
import com.ixtenix.ads.interfaces.O7BannerAd;
import com.ixtenix.ads.selectors.BannerWaterfallAdSelector;

/**
 * Banners: the winning adapter's view is put into the host's container while banners are wanted.
 * All calls on the UI thread.
 */
public class BannerAdManager extends BaseAdManager<BannerConfig> implements O7BannerAd {

    /**
     * Set by the first winning waterfall; a later waterfall that finds nothing does not clear it.
     */
    private BaseAdapter mLoadedAdapter;
    private FrameLayout mContainer;
    private boolean mShowing;

    public BannerAdManager(Context context, BannerWaterfallAdSelector selector, BaseEventHandler eventHandler,
                           Handler uiHandler) {
        super(context, O7AdType.BANNER, BannerConfig.class, selector, eventHandler, uiHandler);
    }

    @Override
    public void show(Activity activity, FrameLayout container) {
        mShowing = true;
        // Each show may give a different container; attach uses the latest.
        mContainer = container;
        if (mLoadedAdapter != null) {
            attach(activity, mLoadedAdapter);
        } else {
            runWaterfall(activity);
        }
    }

    @Override
    public void hide() {
        mShowing = false;
        // The banner view stays inside the container and is only made invisible, so the next show
        // can reattach it.
        removeBarcode();
        if (mContainer != null) {
            mContainer.setVisibility(View.INVISIBLE);
        }
    }

    public boolean isShowing() {
        return mShowing;
    }

    @Override
    protected void onWaterfallDone(Activity activity, BaseAdapter winner) {
        if (winner != null) {
            mLoadedAdapter = winner;
        }
        reportLoad(winner);
        // If hide ran before loading finished, the winner is kept but not shown.
        if (winner != null && mShowing) {
            attach(activity, winner);
        }
    }

    private void attach(Activity activity, BaseAdapter adapter) {
        // Without a container or with a non-banner adapter, nothing is attached or shown.
        if (mContainer == null || !(adapter instanceof BannerAdapter)) {
            return;
        }
        View view = ((BannerAdapter) adapter).getView();
        if (view == null) {
            mLogger.warning(adapter.getName() + " loaded but has no banner view");
            return;
        }
        // A view can have only one parent, so it is taken from its old one before the container is
        // cleared and the view is added.
        if (view.getParent() != mContainer) {
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            mContainer.removeAllViews();
            mContainer.addView(view, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }
        mContainer.setVisibility(View.VISIBLE);
        // The new payload has to exist before addBarcode, which reads it.
        adapter.setTimestampAndPayload();
        adapter.show(activity, this);
        addBarcode(activity, mContainer, adapter);
    }
}
