/*
 * Floater waterfall selector that passes FLOATER as the ad type and otherwise uses
 * WaterfallAdSelector unchanged.
 */
package com.ixtenix.ads.selectors;

import android.content.Context;
import android.os.Handler;

import com.ixtenix.ads.configuration.FloaterConfig;
import com.ixtenix.ads.interfaces.O7AdType;
import com.ixtenix.ads.utils.AgeGateInfo;

public class FloaterWaterfallAdSelector extends WaterfallAdSelector<FloaterConfig> {

    /**
     * Debug toasts for FLOATER get no type-specific gravity, since this type falls to the default
     * case in showToast.
     */
    public FloaterWaterfallAdSelector(Handler uiHandler, final Context context, AgeGateInfo ageGateInfo) {
        super(O7AdType.FLOATER, uiHandler, context, ageGateInfo);
    }

    /**
     * Seconds each floater adapter gets to load before the waterfall moves on.
     */
    @Override
    protected long getTimeout(FloaterConfig config) {
        return config.ad.floaterLoadTimeoutSeconds;
    }
}
