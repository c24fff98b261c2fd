/*
 * Banner waterfall selector: the shared WaterfallAdSelector logic typed as BANNER over
 * BannerConfig.
 */
package com.ixtenix.ads.selectors;

import android.content.Context;
import android.os.Handler;

import com.ixtenix.ads.configuration.BannerConfig;
import com.ixtenix.ads.interfaces.O7AdType;
import com.ixtenix.ads.utils.AgeGateInfo;

public class BannerWaterfallAdSelector extends WaterfallAdSelector<BannerConfig> {

    public BannerWaterfallAdSelector(Handler uiHandler, final Context context, AgeGateInfo ageGateInfo) {
        super(O7AdType.BANNER, uiHandler, context, ageGateInfo);

    }

    /**
     * Seconds the base waits for each banner adapter before it calls timeout and moves on.
     */
    @Override
    protected long getTimeout(BannerConfig config) {
        return config.ad.bannerLoadTimeoutSeconds;
    }
}
