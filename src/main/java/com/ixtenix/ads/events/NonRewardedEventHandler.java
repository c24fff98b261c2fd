/*
 * Turns interstitial adapter callbacks into analytics events, each built as an O7EventParams and
 * passed, with the logger from getEventLogger, to the inherited logEvent. The events cover
 * request, load, show, click and close, and each carries P1 as the carrier, P2 as the provider's
 * backend identifier and P4 as the grid index. Where P3 is present it is the adapter's load time
 * in milliseconds from getLoadTimeMs. P5 holds either a failure status or, on a successful show,
 * the placement id. A successful show and a failed show each log two events, while showCalled and
 * the VPAID callback log nothing.
 */
package com.ixtenix.ads.events;

import com.ixtenix.ads.adapters.BaseAdapter;
import com.ixtenix.ads.events.enums.O7EventParamType;
import com.ixtenix.ads.events.enums.O7EventType;
import com.ixtenix.ads.interfaces.O7EventLogger;
import com.ixtenix.ads.interfaces.O7LoadStatus;
import com.ixtenix.ads.utils.CarrierUtil;

public class NonRewardedEventHandler extends BaseEventHandler {

    private static final String TAG = NonRewardedEventHandler.class.getSimpleName();

    public NonRewardedEventHandler(O7EventLogger eventLogger) {
        super(eventLogger);
    }

    /**
     * The request event leaves out P3 and P5 and carries only the carrier, the provider identifier
     * and the grid index.
     */
    @Override
    public void fetchCalled(BaseAdapter adapter) {
        logEvent(
            O7EventType.INTERSTITIAL_REQUESTED, new O7EventParams()
                .addParam(O7EventParamType.P1, CarrierUtil.getCarrier(adapter.getApplicationContext()))
                .addParam(O7EventParamType.P2, adapter.getAdProviderBEIdentifier())
                .addParam(O7EventParamType.P4, "" + adapter.getGridIndex()),
            getEventLogger()
        );
    }

    @Override
    public void showCalled(BaseAdapter adapter) {
        // NO-OP
    }

    /**
     * Timeouts are reported under the same INTERSTITIAL_LOAD_FAILED type as ordinary failures and
     * are told apart by the TIMEOUT string in P5.
     */
    @Override
    public void timeoutCalled(BaseAdapter adapter) {
        logEvent(
            O7EventType.INTERSTITIAL_LOAD_FAILED, new O7EventParams()
                .addParam(O7EventParamType.P1, CarrierUtil.getCarrier(adapter.getApplicationContext()))
                .addParam(O7EventParamType.P2, adapter.getAdProviderBEIdentifier())
                .addParam(O7EventParamType.P3, "" + adapter.getLoadTimeMs())
                .addParam(O7EventParamType.P4, "" + adapter.getGridIndex())
                .addParam(O7EventParamType.P5, O7LoadStatus.TIMEOUT.toString()),
            getEventLogger()
        );
    }

    /**
     * P3 is getLoadTimeMs rendered as text, so a load that took 1200 ms is sent as "1200".
     */
    @Override
    public void onAdLoadSuccessCalled(final BaseAdapter adapter) {
        logEvent(
            O7EventType.INTERSTITIAL_LOADED, new O7EventParams()
                .addParam(O7EventParamType.P1, CarrierUtil.getCarrier(adapter.getApplicationContext()))
                .addParam(O7EventParamType.P2, adapter.getAdProviderBEIdentifier())
                .addParam(O7EventParamType.P3, "" + adapter.getLoadTimeMs())
                .addParam(O7EventParamType.P4, "" + adapter.getGridIndex()),
            getEventLogger()
        );
    }

    /**
     * Same parameters as the timeout event, except that P5 carries the failReason given by the
     * caller instead of TIMEOUT.
     */
    @Override
    public void onAdLoadFailCalled(final BaseAdapter adapter, O7LoadStatus failReason) {
        logEvent(
            O7EventType.INTERSTITIAL_LOAD_FAILED, new O7EventParams()
                .addParam(O7EventParamType.P1, CarrierUtil.getCarrier(adapter.getApplicationContext()))
                .addParam(O7EventParamType.P2, adapter.getAdProviderBEIdentifier())
                .addParam(O7EventParamType.P3, "" + adapter.getLoadTimeMs())
                .addParam(O7EventParamType.P4, "" + adapter.getGridIndex())
                .addParam(O7EventParamType.P5, failReason),
            getEventLogger()
        );
    }

    /**
     * Two events with identical parameters are logged, INTERSTITIAL_SHOWN and
     * INTERSTITIAL_SHOWN_ADS_SHOW. Both add the placement id in P5, which no other interstitial
     * event sends.
     */
    @Override
    public void onAdShowSuccessCalled(final BaseAdapter adapter) {
        logEvent(
            O7EventType.INTERSTITIAL_SHOWN, new O7EventParams()
                .addParam(O7EventParamType.P1, CarrierUtil.getCarrier(adapter.getApplicationContext()))
                .addParam(O7EventParamType.P2, adapter.getAdProviderBEIdentifier())
                .addParam(O7EventParamType.P4, "" + adapter.getGridIndex())
                .addParam(O7EventParamType.P5, adapter.getPlacementId()),
            getEventLogger()
        );

        logEvent(
            O7EventType.INTERSTITIAL_SHOWN_ADS_SHOW, new O7EventParams()
                .addParam(O7EventParamType.P1, CarrierUtil.getCarrier(adapter.getApplicationContext()))
                .addParam(O7EventParamType.P2, adapter.getAdProviderBEIdentifier())
                .addParam(O7EventParamType.P4, "" + adapter.getGridIndex())
                .addParam(O7EventParamType.P5, adapter.getPlacementId()),
            getEventLogger()
        );
    }

    /**
     * A failed show is logged twice, as INTERSTITIAL_SHOW_FAILED and INTERSTITIAL_FAILED, with no
     * timing or status attached to either.
     */
    @Override
    public void onAdShowFailCalled(final BaseAdapter adapter) {
        logEvent(
            O7EventType.INTERSTITIAL_SHOW_FAILED, new O7EventParams()
                .addParam(O7EventParamType.P1, CarrierUtil.getCarrier(adapter.getApplicationContext()))
                .addParam(O7EventParamType.P2, adapter.getAdProviderBEIdentifier())
                .addParam(O7EventParamType.P4, "" + adapter.getGridIndex()),
            getEventLogger()
        );

        logEvent(
            O7EventType.INTERSTITIAL_FAILED, new O7EventParams()
                .addParam(O7EventParamType.P1, CarrierUtil.getCarrier(adapter.getApplicationContext()))
                .addParam(O7EventParamType.P2, adapter.getAdProviderBEIdentifier())
                .addParam(O7EventParamType.P4, "" + adapter.getGridIndex()),
            getEventLogger()
        );
    }

    /**
     * Click and close report the load time in P3, not the time since the show; the floater handler
     * measures that from its shown time instead.
     */
    @Override
    public void onAdClickCalled(final BaseAdapter adapter) {
        logEvent(
            O7EventType.INTERSTITIAL_CLICKED, new O7EventParams()
                .addParam(O7EventParamType.P1, CarrierUtil.getCarrier(adapter.getApplicationContext()))
                .addParam(O7EventParamType.P2, adapter.getAdProviderBEIdentifier())
                .addParam(O7EventParamType.P3, "" + adapter.getLoadTimeMs())
                .addParam(O7EventParamType.P4, "" + adapter.getGridIndex()),
            getEventLogger()
        );
    }

    /**
     * The isReward flag is not logged, so every close produces the same event shape.
     */
    @Override
    public void onAdClosedCalled(final BaseAdapter adapter, boolean isReward) {
        logEvent(
            O7EventType.INTERSTITIAL_CLOSED, new O7EventParams()
                .addParam(O7EventParamType.P1, CarrierUtil.getCarrier(adapter.getApplicationContext()))
                .addParam(O7EventParamType.P2, adapter.getAdProviderBEIdentifier())
                .addParam(O7EventParamType.P3, "" + adapter.getLoadTimeMs())
                .addParam(O7EventParamType.P4, "" + adapter.getGridIndex()),
            getEventLogger()
        );
    }

    /**
     * VPAID failures produce no interstitial event.
     */
    @Override
    public void onVpaidFailedCalled(BaseAdapter adapter) {
        // NO-OP
    }
}
