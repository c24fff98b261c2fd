/*
 * Turns banner adapter callbacks into analytics events: a timeout, a load success or a load
 * failure each builds an O7EventParams and hands it, with the logger from getEventLogger, to the
 * inherited logEvent. Every banner event uses the same parameter layout. RES is the adapter's load
 * time in milliseconds, P1 the load status, P2 the provider's backend identifier, P3 the grid
 * index and P5 the carrier; P4 is never set. Fetch, show, click, close and VPAID callbacks log
 * nothing.
 */
package com.ixtenix.ads.events;

import com.ixtenix.ads.adapters.BaseAdapter;
import com.ixtenix.ads.events.enums.O7EventParamType;
import com.ixtenix.ads.events.enums.O7EventType;
import com.ixtenix.ads.interfaces.O7EventLogger;
import com.ixtenix.ads.interfaces.O7LoadStatus;
import com.ixtenix.ads.utils.CarrierUtil;

public class BannerEventHandler extends BaseEventHandler {

    private static final String TAG = BannerEventHandler.class.getSimpleName();

    public BannerEventHandler(O7EventLogger eventLogger) {
        super(eventLogger);
    }

    /**
     * Banner requests produce no event of their own; a banner attempt is recorded only when it
     * ends in a timeout, a success or a failure.
     */
    @Override
    public void fetchCalled(BaseAdapter adapter) {
        // NO-OP
    }

    @Override
    public void showCalled(BaseAdapter adapter) {
        // NO-OP
    }

    /**
     * Records the expired attempt as a BANNER event with status TIMEOUT. Numbers become strings by
     * concatenation with an empty string, so a load time of 3000 is sent as "3000".
     */
    @Override
    public void timeoutCalled(final BaseAdapter adapter) {
        logEvent(
            O7EventType.BANNER, new O7EventParams()
                .addParam(O7EventParamType.RES, "" + adapter.getLoadTimeMs())
                .addParam(O7EventParamType.P1, O7LoadStatus.TIMEOUT.toString())
                .addParam(O7EventParamType.P2, adapter.getAdProviderBEIdentifier())
                .addParam(O7EventParamType.P3, "" + adapter.getGridIndex())
                .addParam(O7EventParamType.P5, CarrierUtil.getCarrier(adapter.getApplicationContext())),
            getEventLogger()
        );
    }

    @Override
    public void onAdLoadSuccessCalled(final BaseAdapter adapter) {
        logEvent(
            O7EventType.BANNER, new O7EventParams()
                .addParam(O7EventParamType.RES, "" + adapter.getLoadTimeMs())
                .addParam(O7EventParamType.P1, O7LoadStatus.OK.toString())
                .addParam(O7EventParamType.P2, adapter.getAdProviderBEIdentifier())
                .addParam(O7EventParamType.P3, "" + adapter.getGridIndex())
                .addParam(O7EventParamType.P5, CarrierUtil.getCarrier(adapter.getApplicationContext())),
            getEventLogger()
        );
        // A successful banner load also counts as a show, so a second event with the same
        // parameters is logged under BANNER_ADS_SHOW.
        logEvent(
            O7EventType.BANNER_ADS_SHOW, new O7EventParams()
                .addParam(O7EventParamType.RES, "" + adapter.getLoadTimeMs())
                .addParam(O7EventParamType.P1, O7LoadStatus.OK.toString())
                .addParam(O7EventParamType.P2, adapter.getAdProviderBEIdentifier())
                .addParam(O7EventParamType.P3, "" + adapter.getGridIndex())
                .addParam(O7EventParamType.P5, CarrierUtil.getCarrier(adapter.getApplicationContext())),
            getEventLogger()
        );
    }

    /**
     * Same layout as the timeout event, except that P1 carries the reason given by the caller.
     */
    @Override
    public void onAdLoadFailCalled(final BaseAdapter adapter, O7LoadStatus failReason) {
        logEvent(
            O7EventType.BANNER, new O7EventParams()
                .addParam(O7EventParamType.RES, "" + adapter.getLoadTimeMs())
                .addParam(O7EventParamType.P1, failReason)
                .addParam(O7EventParamType.P2, adapter.getAdProviderBEIdentifier())
                .addParam(O7EventParamType.P3, "" + adapter.getGridIndex())
                .addParam(O7EventParamType.P5, CarrierUtil.getCarrier(adapter.getApplicationContext())),
            getEventLogger()
        );
    }

    /**
     * The banner show is logged in onAdLoadSuccessCalled, so nothing is logged here.
     */
    @Override
    public void onAdShowSuccessCalled(BaseAdapter adapter) {
        // NO-OP
    }

    @Override
    public void onAdShowFailCalled(BaseAdapter adapter) {
        // NO-OP
    }

    @Override
    public void onAdClickCalled(BaseAdapter adapter) {
        // NO-OP
    }

    @Override
    public void onAdClosedCalled(BaseAdapter adapter, boolean isReward) {
        // NO-OP
    }

    @Override
    public void onVpaidFailedCalled(BaseAdapter adapter) {
        // NO-OP
    }
}
