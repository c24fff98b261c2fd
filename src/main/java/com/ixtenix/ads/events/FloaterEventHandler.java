/*
 * Turns floater adapter callbacks into analytics events, each built as an O7EventParams and
 * passed, with the logger from getEventLogger, to the inherited logEvent. Most events share P1 as
 * the carrier, P2 as the provider's backend identifier and P4 as the grid index. Timing events put
 * an elapsed time in P3, measured against timestamps kept by the FloaterAdapter. Those methods
 * cast the adapter to FloaterAdapter, so passing any other adapter type throws a
 * ClassCastException. Two extra methods, waterfallStarted and inContextAdRequest, log events that
 * are not tied to a single adapter.
 */
package com.ixtenix.ads.events;

import com.ixtenix.ads.adapters.BaseAdapter;
import com.ixtenix.ads.adapters.FloaterAdapter;
import com.ixtenix.ads.events.enums.O7EventParamType;
import com.ixtenix.ads.events.enums.O7EventType;
import com.ixtenix.ads.interfaces.O7EventLogger;
import com.ixtenix.ads.interfaces.O7LoadStatus;
import com.ixtenix.ads.utils.CarrierUtil;

public class FloaterEventHandler extends BaseEventHandler {

    public FloaterEventHandler(O7EventLogger eventLogger) {
        super(eventLogger);
    }

    /**
     * Logs FLOATER_REQUESTED without P3 or P5, since no timestamp or status is read at this point.
     */
    @Override
    public void fetchCalled(BaseAdapter adapter) {
        logEvent(
            O7EventType.FLOATER_REQUESTED, new O7EventParams()
                .addParam(O7EventParamType.P1, CarrierUtil.getCarrier(adapter.getApplicationContext()))
                .addParam(O7EventParamType.P2, adapter.getAdProviderBEIdentifier())
                .addParam(O7EventParamType.P4, "" + adapter.getGridIndex()),
            getEventLogger()
        );
    }

    /**
     * Logs FLOATER_WATERFALL_STARTED with an empty parameter set.
     */
    public void waterfallStarted() {
        logEvent(O7EventType.FLOATER_WATERFALL_STARTED, new O7EventParams(), getEventLogger());
    }

    /**
     * Both values are logged exactly as the caller passes them, the country code in P1 and the
     * position in P2; nothing else is attached.
     */
    public void inContextAdRequest(String countryCode, String position) {
        logEvent(
            O7EventType.FLOATER_IN_CONTEXT_REQUEST, new O7EventParams()
                .addParam(O7EventParamType.P1, countryCode)
                .addParam(O7EventParamType.P2, position),
            getEventLogger()
        );
    }

    @Override
    public void showCalled(BaseAdapter adapter) {
        // NO-OP
    }

    /**
     * A timeout is logged as FLOATER_LOAD_FAILED with TIMEOUT in P5. It therefore shares its event
     * type with onAdLoadFailCalled and is told apart only by that status.
     */
    @Override
    public void timeoutCalled(BaseAdapter adapter) {
        logEvent(
            O7EventType.FLOATER_LOAD_FAILED, new O7EventParams()
                .addParam(O7EventParamType.P1, CarrierUtil.getCarrier(adapter.getApplicationContext()))
                .addParam(O7EventParamType.P2, adapter.getAdProviderBEIdentifier())
                .addParam(O7EventParamType.P3, "" + (System.currentTimeMillis() - ((FloaterAdapter) adapter).getLoadStartedTime()))
                .addParam(O7EventParamType.P4, "" + adapter.getGridIndex())
                .addParam(O7EventParamType.P5, O7LoadStatus.TIMEOUT),
            getEventLogger()
        );
    }

    /**
     * P3 is the time since the load began. If getLoadStartedTime returned 10000 and the clock now
     * reads 10750, "750" is sent.
     */
    @Override
    public void onAdLoadSuccessCalled(BaseAdapter adapter) {
        logEvent(
            O7EventType.FLOATER_LOADED, new O7EventParams()
                .addParam(O7EventParamType.P1, CarrierUtil.getCarrier(adapter.getApplicationContext()))
                .addParam(O7EventParamType.P2, adapter.getAdProviderBEIdentifier())
                .addParam(O7EventParamType.P3, "" + (System.currentTimeMillis() - ((FloaterAdapter) adapter).getLoadStartedTime()))
                .addParam(O7EventParamType.P4, "" + adapter.getGridIndex()),
            getEventLogger()
        );
    }

    /**
     * Same parameters as the timeout event, except that P5 carries the failReason given by the
     * caller.
     */
    @Override
    public void onAdLoadFailCalled(BaseAdapter adapter, O7LoadStatus failReason) {
        logEvent(
            O7EventType.FLOATER_LOAD_FAILED, new O7EventParams()
                .addParam(O7EventParamType.P1, CarrierUtil.getCarrier(adapter.getApplicationContext()))
                .addParam(O7EventParamType.P2, adapter.getAdProviderBEIdentifier())
                .addParam(O7EventParamType.P3, "" + (System.currentTimeMillis() - ((FloaterAdapter) adapter).getLoadStartedTime()))
                .addParam(O7EventParamType.P4, "" + adapter.getGridIndex())
                .addParam(O7EventParamType.P5, failReason),
            getEventLogger()
        );
    }

    /**
     * A successful show logs two events with identical parameters, FLOATER_SHOWN and
     * FLOATER_ADS_SHOW, and neither includes a time in P3.
     */
    @Override
    public void onAdShowSuccessCalled(BaseAdapter adapter) {
        logEvent(
            O7EventType.FLOATER_SHOWN, new O7EventParams()
                .addParam(O7EventParamType.P1, CarrierUtil.getCarrier(adapter.getApplicationContext()))
                .addParam(O7EventParamType.P2, adapter.getAdProviderBEIdentifier())
                .addParam(O7EventParamType.P4, "" + adapter.getGridIndex()),
            getEventLogger()
        );

        logEvent(
            O7EventType.FLOATER_ADS_SHOW, new O7EventParams()
                .addParam(O7EventParamType.P1, CarrierUtil.getCarrier(adapter.getApplicationContext()))
                .addParam(O7EventParamType.P2, adapter.getAdProviderBEIdentifier())
                .addParam(O7EventParamType.P4, "" + adapter.getGridIndex()),
            getEventLogger()
        );
    }

    /**
     * Failed floater shows are not logged.
     */
    @Override
    public void onAdShowFailCalled(BaseAdapter adapter) {
        // NO-OP
    }

    /**
     * Unlike the load events, P3 here is measured from getShownTime, giving how long the floater
     * was up before the click. A floater shown at 5000 and clicked at 8000 reports "3000".
     */
    @Override
    public void onAdClickCalled(BaseAdapter adapter) {
        logEvent(
            O7EventType.FLOATER_CLICKED, new O7EventParams()
                .addParam(O7EventParamType.P1, CarrierUtil.getCarrier(adapter.getApplicationContext()))
                .addParam(O7EventParamType.P2, adapter.getAdProviderBEIdentifier())
                .addParam(O7EventParamType.P3, "" + (System.currentTimeMillis() - ((FloaterAdapter) adapter).getShownTime()))
                .addParam(O7EventParamType.P4, "" + adapter.getGridIndex()),
            getEventLogger()
        );
    }

    /**
     * Close uses the same shown-time measure, so P3 is how long the floater stayed up. The
     * isReward flag is not logged.
     */
    @Override
    public void onAdClosedCalled(BaseAdapter adapter, boolean isReward) {
        logEvent(
            O7EventType.FLOATER_CLOSED, new O7EventParams()
                .addParam(O7EventParamType.P1, CarrierUtil.getCarrier(adapter.getApplicationContext()))
                .addParam(O7EventParamType.P2, adapter.getAdProviderBEIdentifier())
                .addParam(O7EventParamType.P3, "" + (System.currentTimeMillis() - ((FloaterAdapter) adapter).getShownTime()))
                .addParam(O7EventParamType.P4, "" + adapter.getGridIndex()),
            getEventLogger()
        );
    }

    @Override
    public void onVpaidFailedCalled(BaseAdapter adapter) {
        // NO-OP
    }
}
