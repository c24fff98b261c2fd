/*
 * Interstitial waterfall selector: the generic waterfall with O7AdType.INTERSTITIAL, reading its
 * per-adapter wait from InterstitialConfig.
 */
package com.ixtenix.ads.selectors;

import android.content.Context;
import android.os.Handler;

import com.ixtenix.ads.configuration.InterstitialConfig;
import com.ixtenix.ads.interfaces.O7AdType;
import com.ixtenix.ads.utils.AgeGateInfo;

public class NonRewardedWaterfallAdSelector extends WaterfallAdSelector<InterstitialConfig> {

    /**
     * Debug toasts for this type are placed with Gravity.BOTTOM in showToast.
     */
    public NonRewardedWaterfallAdSelector(Handler uiHandler, final Context context, AgeGateInfo ageGateInfo) {
        super(O7AdType.INTERSTITIAL, uiHandler, context, ageGateInfo);
    }

    @Override
    protected long getTimeout(InterstitialConfig config) {
        return config.ad.interstitialLoadTimeoutSeconds;
    }
}
