/*
 * Drives the interstitial and floater waterfalls with fake adapters whose fetch fills, reports no
 * fill, or never answers, and with grid JSON stored as the app's saved response. Each test
 * registers adapters, writes the grid, fetches, and then idles the main looper until a load
 * callback lands in results. Assertions then check the order of fetched names, the timeout counts
 * and the outcome.
 */
package com.ixtenix.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.ixtenix.ads.adapters.FloaterAdapter;
import com.ixtenix.ads.adapters.FullpageAdapter;
import com.ixtenix.ads.adapters.BaseAdapter;
import com.ixtenix.ads.interfaces.O7AdCallbacks;
import com.ixtenix.ads.interfaces.O7AdInfo;
import com.ixtenix.ads.interfaces.O7AdType;
import com.ixtenix.ads.interfaces.O7EventLogger;
import com.ixtenix.ads.interfaces.O7FullpageAd;
import com.ixtenix.ads.interfaces.O7LoadStatus;
import com.ixtenix.ads.utils.AgeGateState;
import com.ixtenix.funnetworks.util.Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/**
 * The interstitial waterfall as O7Ads runs it over the grid's provider list: order, per-adapter
 * timeout, no-fill, unknown names and the 13+ age gate.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class O7AdsWaterfallTest {

    /**
     * Static so the nested static fakes can record into it; every fake adds its name when its
     * fetch starts, and setUp and each fetch clear it.
     */
    private static final List<String> fetched = new ArrayList<>();
    /**
     * Load outcomes from the shared callbacks: "loaded " plus the adapter name, or "nofill".
     */
    private final List<String> results = new ArrayList<>();
    /**
     * Each logged event as eventId/groupId, checked by the floater test.
     */
    private final List<String> events = new ArrayList<>();
    private Activity activity;

    /**
     * An interstitial whose fetch answers by mode: "fill" reports success at once and "nofill"
     * reports a failed load. Any other mode, such as "silent", never answers, so only the
     * waterfall's timeout can move past it.
     */
    static class FakeAdapter extends FullpageAdapter<FakeAdapter.Params> {
        final String mode;
        /**
         * Counts timeout calls, so a test can tell a timed-out adapter from one that failed on its
         * own.
         */
        int timeouts;

        FakeAdapter(Context context, String name, String mode) {
            super(context, name, O7AdType.INTERSTITIAL);
            this.mode = mode;
        }

        @Override
        public void fetch(Activity activity) {
            fetched.add(getName());
            if (mode.equals("fill")) {
                onAdLoadSuccess();
            } else if (mode.equals("nofill")) {
                onAdLoadFailed(O7LoadStatus.OTHER);
            }
        }

        @Override
        public void timeout() {
            timeouts++;
            // Calling super keeps the base class's timeout handling; the counter only observes it.
            super.timeout();
        }

        @Override
        public void show(Activity activity) {
        }

        @Override
        public String getPlacementId() {
            return "p";
        }

        @Override
        protected Params newGridParams() {
            return new Params();
        }

        static class Params extends BaseAdapter.GridParams {
        }
    }

    /**
     * A floater that always fills at once; it borrows FakeAdapter.Params for its grid parameters.
     */
    static class FakeFloater extends FloaterAdapter<FakeAdapter.Params> {
        FakeFloater(Context context, String name) {
            super(context, name);
        }

        @Override
        public void fetch(Activity activity) {
            fetched.add(getName());
            onAdLoadSuccess();
        }

        @Override
        public void show(Activity activity) {
        }

        @Override
        public String getPlacementId() {
            return "f";
        }

        @Override
        protected FakeAdapter.Params newGridParams() {
            return new FakeAdapter.Params();
        }
    }

    @Before
    public void setUp() {
        fetched.clear();
        // One fully set-up activity serves as the context and the fetch target for every call in a
        // test.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        O7Ads.init(activity, new O7EventLogger() {
            public void logEvent(String eventId, String groupId, String... params) {
                events.add(eventId + "/" + groupId);
            }
        }, null);
        // Each test starts with the age gate unknown and tracking on, the state in which the first
        // fetch of the age-gate test skips its "iba" adapter.
        O7Ads.setAgeGateState(AgeGateState.UNKNOWN, 0);
        O7Ads.setAdTrackingEnabledStatus(true);
        // One callback set serves both ad types, so results holds the outcome of whichever
        // waterfall ran.
        O7AdCallbacks callbacks = new O7AdCallbacks() {
            public void onAdShowSuccess(O7AdInfo info) { }
            public void onAdShowFail(O7AdType type) { }
            public void onAdLoadSuccess(O7AdInfo info) { results.add("loaded " + info.getAdapter().getName()); }
            public void onAdLoadFail(O7AdType type) { results.add("nofill"); }
            public void onAdClosed(O7AdInfo info, boolean rewarded) { }
            public void onAdClicked(O7AdInfo info) { }
        };
        O7Ads.getInterstitials().setCallback(callbacks);
        O7Ads.getFloaters().setCallback(callbacks);
    }

    private void grid(String json) throws Exception {
        Util.storeData(activity, "jsonResponse", json);
    }

    private void register(BaseAdapter... adapters) {
        // A HashSet ignores registration order; the gridOrderTimeoutAndNoFill test shows that
        // fetch order follows the grid list instead.
        O7Ads.registerProviders(new HashSet<>(Arrays.asList(adapters)));
        O7Ads.registerProviders(new HashSet<BaseAdapter>()); // an empty registration keeps them
        O7Ads.setupAdProviders("", false);
    }

    private void fetchAndWait() throws InterruptedException {
        fetchAndWait(O7Ads.getInterstitials());
    }

    /**
     * Clears both lists so each fetch is judged alone. Robolectric runs main-looper tasks only
     * when the looper is idled, so the loop idles it every 20 ms until an outcome arrives. After 5
     * s it gives up and the assertions fail.
     */
    private void fetchAndWait(O7FullpageAd ads) throws InterruptedException {
        results.clear();
        fetched.clear();
        ads.fetch(activity);
        long end = System.currentTimeMillis() + 5000;
        while (results.isEmpty() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    @Test
    public void gridOrderTimeoutAndNoFill() throws Exception {
        FakeAdapter silent = new FakeAdapter(activity, "silent", "silent");
        FakeAdapter nofill = new FakeAdapter(activity, "nofill", "nofill");
        FakeAdapter fill = new FakeAdapter(activity, "fill", "fill");
        FakeAdapter unused = new FakeAdapter(activity, "unused", "fill");
        register(fill, unused, nofill, silent);
        // The 1 s timeout keeps the silent adapter's wait well inside fetchAndWait's 5 s limit.
        grid("{\"ad\":{\"interstitialLoadTimeoutSeconds\":1},"
                + "\"fullPageAdProviders\":[\"silent\",\"notRegistered\",\"nofill\",\"fill\",\"unused\"]}");

        fetchAndWait();

        // Trace: silent waits out its 1 s timeout; notRegistered has no adapter and is skipped
        // without a fetch; nofill fails at once with no timeout; fill loads and ends the
        // waterfall, so unused is never fetched.
        assertEquals(Arrays.asList("silent", "nofill", "fill"), fetched);
        assertEquals(Arrays.asList("loaded fill"), results);
        assertEquals(1, silent.timeouts);
        assertEquals(0, nofill.timeouts);
        assertTrue(O7Ads.getInterstitials().isLoaded());

        // the loaded ad is shown once; then a new waterfall runs, and no fill is reported as such
        O7Ads.getInterstitials().show(activity);
        // Only nofill is listed now, so its failure ends the waterfall and onAdLoadFail records
        // "nofill".
        grid("{\"ad\":{\"interstitialLoadTimeoutSeconds\":1},\"fullPageAdProviders\":[\"nofill\"]}");
        fetchAndWait();
        assertEquals(Arrays.asList("nofill"), fetched);
        assertEquals(Arrays.asList("nofill"), results);
    }

    @Test
    public void thirteenPlusAdaptersNeedAgeGateAndTracking() throws Exception {
        // enableIBAMode marks this fake as the adapter the age gate and the tracking status decide
        // on.
        BaseAdapter iba = new FakeAdapter(activity, "iba", "fill").enableIBAMode();
        register(iba, new FakeAdapter(activity, "plain", "fill"));
        grid("{\"fullPageAdProviders\":[\"iba\",\"plain\"]}");

        fetchAndWait();
        assertEquals(Arrays.asList("plain"), fetched);
        // The ad is shown before the next fetch, as in the first test, so that fetch runs a fresh
        // waterfall.
        O7Ads.getInterstitials().show(activity);

        O7Ads.setAgeGateState(AgeGateState.PASSED, 2000);
        O7Ads.setAdTrackingEnabledStatus(false);
        fetchAndWait();
        // A passed age gate alone is not enough: with tracking off, iba is still skipped.
        assertEquals(Arrays.asList("plain"), fetched);
        O7Ads.getInterstitials().show(activity);

        O7Ads.setAdTrackingEnabledStatus(true);
        fetchAndWait();
        // With both conditions met, iba is first in the grid and fills, so plain is not fetched.
        assertEquals(Arrays.asList("iba"), fetched);
        assertEquals(Arrays.asList("loaded iba"), results);
    }

    @Test
    public void floaterWaterfallWaitsForTheLoadAndLogsItsEvents() throws Exception {
        // No grid is written here; the waterfall runs with only the registered floater.
        register(new FakeFloater(activity, "floater"));

        fetchAndWait(O7Ads.getFloaters());
        // A further idle runs any main-looper task still queued after the load callback, before
        // the logged events are checked.
        ShadowLooper.idleMainLooper();

        assertEquals(Arrays.asList("loaded floater"), results);
        // containsAll ignores order and extra events; each entry has the eventId/groupId form that
        // setUp's logger builds.
        assertTrue(events.containsAll(Arrays.asList("floater-waterfall-started/ads",
                "floater-requested/ads", "floater-loaded/ads")));
    }
}
