package com.ixtenix.ads.selectors;

import android.content.Context;
import android.os.Handler;

import com.ixtenix.ads.configuration.FloaterConfig;
import com.ixtenix.ads.interfaces.O7AdType;
import com.ixtenix.ads.utils.AgeGateInfo;

public class FloaterWaterfallAdSelector extends WaterfallAdSelector<FloaterConfig> {

    public FloaterWaterfallAdSelector(Handler uiHandler, final Context context, AgeGateInfo ageGateInfo) {
        super(O7AdType.FLOATER, uiHandler, context, ageGateInfo);
    }

    /**
     * Zero makes the condition wait in the base selector give up at once unless a result has
     * already been signalled, so almost every floater fetch is reported as timed out.
     */
    @Override
    protected long getTimeout(FloaterConfig config) {
        return 0;
    }
}
