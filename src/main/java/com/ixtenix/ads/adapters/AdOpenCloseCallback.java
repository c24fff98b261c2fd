package com.ixtenix.ads.adapters;

import com.ixtenix.ads.interfaces.O7AdInfo;
import com.ixtenix.ads.interfaces.O7AdType;

/**
 * Receives, on the UI thread, what happens to an ad after show() was called on its adapter.
 */
public interface AdOpenCloseCallback {
    void softPause(O7AdInfo adInfo);

    void softResume(O7AdInfo adInfo);

    /**
     * BaseAdManager turns each of these into the matching O7AdCallbacks or O7SoftCallbacks call.
     */
    void onAdShown(BaseAdapter adapter);

    /**
     * Only the type is passed, because no adapter is reported on a show failure.
     */
    void onAdShownFail(O7AdType adType);

    void onAdClicked(BaseAdapter adapter);

    void onAdClosed(BaseAdapter adapter, boolean isReward);
}
