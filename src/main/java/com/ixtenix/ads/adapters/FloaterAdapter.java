package com.ixtenix.ads.adapters;

import android.app.Activity;
import android.content.Context;

import com.ixtenix.ads.interfaces.O7AdType;
import com.ixtenix.ads.selectors.AdSelectorCallback;

/**
 * An adapter for floater ads; it keeps when its load started and when it was shown, which the
 * floater events report as durations.
 */
public abstract class FloaterAdapter<T extends BaseAdapter.GridParams> extends BaseAdapter<T> {

    /**
     * Wall-clock milliseconds; both stay 0 until the first fetch and the first successful show.
     */
    private long mLoadStartedTime;
    private long mShownTime;

    public FloaterAdapter(Context context, String gridName) {
        super(context, gridName, O7AdType.FLOATER);
    }

    @Override
    public void fetch(Activity activity, AdSelectorCallback fetchCallback) {
        // Set before super.fetch, so the time covers the whole load, including callbacks that fire
        // during the call.
        mLoadStartedTime = System.currentTimeMillis();
        super.fetch(activity, fetchCallback);
    }

    @Override
    public void onAdShowSuccess() {
        // Set before super, so handlers run from onAdShowSuccess already read this show's time.
        mShownTime = System.currentTimeMillis();
        super.onAdShowSuccess();
    }

    public long getLoadStartedTime() {
        return mLoadStartedTime;
    }

    public long getShownTime() {
        return mShownTime;
    }
}
