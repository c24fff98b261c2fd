package com.ixtenix.ads.interfaces;

/**
 * Load, show, click and close results of the ads, on the UI thread.
 */
public interface O7AdCallbacks {
    void onAdShowSuccess(O7AdInfo adInfo);

    /**
     * The fail callbacks carry only the type, because no adapter won.
     */
    void onAdShowFail(O7AdType adType);

    void onAdLoadSuccess(O7AdInfo adInfo);

    void onAdLoadFail(O7AdType adType);

    void onAdClosed(O7AdInfo adInfo, boolean isRewarded);

    void onAdClicked(O7AdInfo adInfo);
}
