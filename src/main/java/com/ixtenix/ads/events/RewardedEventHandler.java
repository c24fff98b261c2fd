/*
 * Turns rewarded-video ad callbacks from a BaseAdapter into logged video events. Each callback
 * that logs builds a fresh O7EventParams from the adapter's current state and passes it, an
 * O7EventType and getEventLogger() to the inherited logEvent. The parameter slots are used the
 * same way throughout: P1 is the carrier, P2 the adapter's getAdProviderBEIdentifier, P3 the load
 * time in milliseconds as text, P4 the grid index as text, and P5 a load status. Load and VPAID
 * events carry P3, while request, show and close events leave it out.
 */
package com.ixtenix.ads.events;

import static com.ixtenix.ads.events.enums.O7EventParamType.P1;
import static com.ixtenix.ads.events.enums.O7EventParamType.P2;
import static com.ixtenix.ads.events.enums.O7EventParamType.P3;
import static com.ixtenix.ads.events.enums.O7EventParamType.P4;
import static com.ixtenix.ads.events.enums.O7EventParamType.P5;
import static com.ixtenix.ads.events.enums.O7EventType.VIDEO_COMPLETED;
import static com.ixtenix.ads.events.enums.O7EventType.VIDEO_LOADED;
import static com.ixtenix.ads.events.enums.O7EventType.VIDEO_LOAD_FAILED;
import static com.ixtenix.ads.events.enums.O7EventType.VIDEO_REQUESTED;
import static com.ixtenix.ads.events.enums.O7EventType.VIDEO_SHOWN;
import static com.ixtenix.ads.events.enums.O7EventType.VIDEO_SHOW_FAILED;
import static com.ixtenix.ads.events.enums.O7EventType.VIDEO_VPAID_FAILED;

import com.ixtenix.ads.adapters.BaseAdapter;
import com.ixtenix.ads.interfaces.O7EventLogger;
import com.ixtenix.ads.interfaces.O7LoadStatus;
import com.ixtenix.ads.utils.CarrierUtil;

public class RewardedEventHandler extends BaseEventHandler {

    private static final String TAG = RewardedEventHandler.class.getSimpleName();

    public RewardedEventHandler(O7EventLogger eventLogger) {
        super(eventLogger);
    }

    @Override
    public void fetchCalled(BaseAdapter baseAdapter) {
        // No load time exists yet at request time, so P3 is skipped; appending an empty string
        // turns the grid index into text, so an index of 2 is sent as "2".
        O7EventParams params = new O7EventParams()
                .addParam(P1, CarrierUtil.getCarrier(baseAdapter.getApplicationContext()))
                .addParam(P2, baseAdapter.getAdProviderBEIdentifier())
                .addParam(P4, baseAdapter.getGridIndex() + "");

        logEvent(VIDEO_REQUESTED, params, getEventLogger());
    }

    @Override
    public void showCalled(BaseAdapter baseAdapter) {

    }

    @Override
    public void timeoutCalled(BaseAdapter baseAdapter) {
        // A timeout is logged as VIDEO_LOAD_FAILED, the same type onAdLoadFailCalled uses, so only
        // P5, fixed here to O7LoadStatus.TIMEOUT, tells the two apart; keep P1 to P4 identical in
        // both methods so their records line up.
        O7EventParams params = new O7EventParams()
                .addParam(P1, CarrierUtil.getCarrier(baseAdapter.getApplicationContext()))
                .addParam(P2, baseAdapter.getAdProviderBEIdentifier())
                .addParam(P3, baseAdapter.getLoadTimeMs() + "")
                .addParam(P4, baseAdapter.getGridIndex() + "")
                .addParam(P5, O7LoadStatus.TIMEOUT);


        logEvent(VIDEO_LOAD_FAILED, params, getEventLogger());
    }

    @Override
    public void onAdLoadSuccessCalled(BaseAdapter baseAdapter) {
        // The measured load time goes into P3 as text, so a getLoadTimeMs() of 1500 is logged as
        // "1500"; success attaches no P5 status.
        O7EventParams params = new O7EventParams()
                .addParam(P1, CarrierUtil.getCarrier(baseAdapter.getApplicationContext()))
                .addParam(P2, baseAdapter.getAdProviderBEIdentifier())
                .addParam(P3, baseAdapter.getLoadTimeMs() + "")
                .addParam(P4, baseAdapter.getGridIndex() + "");

        logEvent(VIDEO_LOADED, params, getEventLogger());
    }

    @Override
    public void onAdLoadFailCalled(BaseAdapter baseAdapter, O7LoadStatus loadStatus) {
        // P5 takes the caller's loadStatus as given.
        O7EventParams params = new O7EventParams()
                .addParam(P1, CarrierUtil.getCarrier(baseAdapter.getApplicationContext()))
                .addParam(P2, baseAdapter.getAdProviderBEIdentifier())
                .addParam(P3, baseAdapter.getLoadTimeMs() + "")
                .addParam(P4, baseAdapter.getGridIndex() + "")
                .addParam(P5, loadStatus);

        logEvent(VIDEO_LOAD_FAILED, params, getEventLogger());
    }

    @Override
    public void onAdShowSuccessCalled(BaseAdapter baseAdapter) {
        O7EventParams params = new O7EventParams()
                .addParam(P1, CarrierUtil.getCarrier(baseAdapter.getApplicationContext()))
                .addParam(P2, baseAdapter.getAdProviderBEIdentifier())
                .addParam(P4, baseAdapter.getGridIndex() + "");

        logEvent(VIDEO_SHOWN, params, getEventLogger());
    }

    @Override
    public void onAdShowFailCalled(BaseAdapter baseAdapter) {
        // Same parameter set as a successful show; only the event type differs.
        O7EventParams params = new O7EventParams()
                .addParam(P1, CarrierUtil.getCarrier(baseAdapter.getApplicationContext()))
                .addParam(P2, baseAdapter.getAdProviderBEIdentifier())
                .addParam(P4, baseAdapter.getGridIndex() + "");

        logEvent(VIDEO_SHOW_FAILED, params, getEventLogger());
    }

    @Override
    public void onAdClickCalled(BaseAdapter baseAdapter) {

    }

    @Override
    public void onAdClosedCalled(BaseAdapter baseAdapter, boolean isRewarded) {
        // Closing the ad is logged as VIDEO_COMPLETED with the show-style P1, P2, P4 set.
        O7EventParams params = new O7EventParams()
                .addParam(P1, CarrierUtil.getCarrier(baseAdapter.getApplicationContext()))
                .addParam(P2, baseAdapter.getAdProviderBEIdentifier())
                .addParam(P4, baseAdapter.getGridIndex() + "");

        logEvent(VIDEO_COMPLETED, params, getEventLogger());
    }

    @Override
    public void onVpaidFailedCalled(BaseAdapter baseAdapter) {
        // Keeps the load-time P3 like the load events but sets no P5, and uses its own
        // VIDEO_VPAID_FAILED type instead of VIDEO_LOAD_FAILED.
        O7EventParams params = new O7EventParams()
                .addParam(P1, CarrierUtil.getCarrier(baseAdapter.getApplicationContext()))
                .addParam(P2, baseAdapter.getAdProviderBEIdentifier())
                .addParam(P3, baseAdapter.getLoadTimeMs() + "")
                .addParam(P4, baseAdapter.getGridIndex() + "");



        logEvent(VIDEO_VPAID_FAILED, params, getEventLogger());
    }
}
