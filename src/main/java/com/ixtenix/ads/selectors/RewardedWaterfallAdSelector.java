/*
 * Rewarded waterfall selector: O7AdType.REWARDED over ClipConfig, waiting
 * config.ad.rewardedClipLoadTimeoutSeconds for each adapter.
 */
package com.ixtenix.ads.selectors;

import android.content.Context;
import android.os.Handler;

import com.ixtenix.ads.configuration.ClipConfig;
import com.ixtenix.ads.interfaces.O7AdType;
import com.ixtenix.ads.utils.AgeGateInfo;

public class RewardedWaterfallAdSelector extends WaterfallAdSelector<ClipConfig> {

    private static final String TAG = RewardedWaterfallAdSelector.class.getSimpleName();


    /**
     * Debug toasts for REWARDED are centred by the Gravity.CENTER case in showToast.
     */
    public RewardedWaterfallAdSelector(Handler uiHandler, final Context context, AgeGateInfo ageGateInfo) {
        super(O7AdType.REWARDED, uiHandler, context, ageGateInfo);
    }

    @Override
    protected long getTimeout(ClipConfig config) {
        return config.ad.rewardedClipLoadTimeoutSeconds;
    }
}
