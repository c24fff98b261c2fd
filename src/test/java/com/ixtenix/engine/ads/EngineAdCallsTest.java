/*
 * Robolectric tests that drive the launcher's EngineAdManager. They check two things: the messages
 * the engine receives, as recorded in UnityPlayer.sentMessages, and the views the ads add to the
 * activity's content. setUp resets statics, starts a local backend and the launcher, and turns ads
 * on. tearDown stops the backend. Helpers poll for or count messages, pause and resume the
 * activity, and walk the view tree for an ad's label, its "X" close button or its barcode row. Ad
 * work finishes off the test thread, so most checks follow a fixed waitFor sleep.
 */
package com.ixtenix.engine.ads;

import static com.ixtenix.testing.AppTestSupport.engineGot;
import static com.ixtenix.testing.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtenix.ads.O7Ads;
import com.ixtenix.ads.utils.AgeGateState;
import com.ixtenix.engine.R;
import com.ixtenix.funnetworks.util.Util;
import com.ixtenix.talkingfriends.TalkingFriendsNativeActivity;
import com.ixtenix.testing.AppTestSupport;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.backend.BackendStandIn;

/**
 * The engine's ad calls on the launcher's EngineAdManager, with the Qiji adapters (registered by
 * the app) loading through the SDK stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class EngineAdCallsTest {

    private BackendStandIn backend;
    private ActivityController<TalkingFriendsNativeActivity> controller;
    private TalkingFriendsNativeActivity activity;
    private EngineAdManager ads;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.resetStatics();
        backend = AppTestSupport.startBackend();
        controller = AppTestSupport.startLauncher();
        activity = controller.get();
        ads = activity.getAdManager();
        // Every test starts with ads on; tests of the disabled path turn them off themselves.
        ads.setAdsEnabled(true);
        waitFor(100);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * Counts recorded messages that contain text, so a test can tell one cancel from two where
     * engineGot only tells presence.
     */
    private static int count(String text) {
        int n = 0;
        // Holds the list's monitor for the whole loop.
        synchronized (UnityPlayer.sentMessages) {
            for (String m : UnityPlayer.sentMessages) {
                if (m.contains(text)) {
                    n++;
                }
            }
        }
        return n;
    }

    private static void waitUntil(String message) {
        // Polls at most 50 times at 100 ms, about five seconds, and stops early once the message
        // is seen. The final assert fails with the awaited message in its text.
        for (int i = 0; i < 50 && !engineGot(message); i++) {
            waitFor(100);
        }
        assertTrue("engine got " + message, engineGot(message));
    }

    private void pauseResume() {
        // Pausing and resuming the controller acts out leaving and returning to the app; the wait
        // lets work posted on resume run.
        controller.pause().resume();
        waitFor(100);
    }

    private boolean adPageShown(String text) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        return findText(content, text);
    }

    private static boolean findText(View v, String text) {
        // A matching TextView counts only while it is shown, so a hidden ad page reads as absent.
        // The search is depth-first and stops at the first match, even a hidden one.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v.isShown();
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (findText(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean closeAdPage(View v) {
        // Clicks the first Button labelled "X" found depth-first and returns whatever performClick
        // returns.
        if (v instanceof Button && "X".equals(((Button) v).getText().toString())) {
            return v.performClick();
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (closeAdPage(((ViewGroup) v).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The shown ad's barcode strip: a right-aligned row of 240 bits. */
    private static boolean barcodeShown(ViewGroup parent) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // Only direct children of parent are checked. A match is a LinearLayout with exactly
            // two children whose second child is a LinearLayout of 240 children.
            if (child instanceof LinearLayout && ((LinearLayout) child).getChildCount() == 2
                    && ((LinearLayout) child).getChildAt(1) instanceof LinearLayout
                    && ((LinearLayout) ((LinearLayout) child).getChildAt(1)).getChildCount() == 240) {
                return child.isShown();
            }
        }
        return false;
    }

    @Test
    public void bannerInMainBannerViewSurvivesPauseAndGoesWithAdsOff() {
        FrameLayout container = activity.findViewById(R.id.main_banner_view);
        ads.setBannerAdVisible(true);
        // The banner load gets a full second before the page and barcode are checked.
        waitFor(1000);
        assertTrue(adPageShown("Banner ad (stand-in)"));
        assertTrue(barcodeShown(container));

        pauseResume();
        assertTrue("banner back after resume", adPageShown("Banner ad (stand-in)"));

        ads.setAdsEnabled(false);
        waitFor(100);
        // With ads off, asking for the banner again and resuming must leave the container
        // invisible with no barcode.
        ads.setBannerAdVisible(true);
        pauseResume();
        assertEquals(View.INVISIBLE, container.getVisibility());
        assertFalse(barcodeShown(container));
    }

    @Test
    public void interstitialLoadsShowsAfterPauseResumeAndIsCancelledWhenNoneLeft() {
        ads.fetchInterstitial();
        waitUntil("_SetInterstitialAdReady true");

        // a pause then a resume (EventBus -1) must leave the manager resumed
        pauseResume();
        // Showing right after the resume checks that the ad loaded before the pause can still be
        // shown.
        ads.startShowingInterstitialAd();
        waitFor(200);
        assertTrue(adPageShown("Interstitial ad (stand-in)"));
        assertTrue(barcodeShown((ViewGroup) activity.findViewById(android.R.id.content)));
        assertFalse(engineGot("_NativeDialogCancelled"));
        // the barcode goes with the ad
        closeAdPage((ViewGroup) activity.findViewById(android.R.id.content));
        // Closing the page must take both the ad text and its barcode row out of the content view.
        waitFor(100);
        assertFalse(adPageShown("Interstitial ad (stand-in)"));
        assertFalse(barcodeShown((ViewGroup) activity.findViewById(android.R.id.content)));

        // The one loaded interstitial was used by the first show, so this second show sends a
        // single cancel.
        ads.startShowingInterstitialAd();
        waitFor(200);
        assertEquals(1, count("_NativeDialogCancelled"));

        // ads off: no load, and a show is only cancelled
        ads.setAdsEnabled(false);
        // Cleared so the assertions below see only what happens while ads are off.
        UnityPlayer.sentMessages.clear();
        ads.fetchInterstitial();
        // The full second gives a load time to report readiness had it started; none must arrive.
        waitFor(1000);
        ads.startShowingInterstitialAd();
        waitFor(200);
        assertFalse(engineGot("_SetInterstitialAdReady"));
        assertEquals(1, count("_NativeDialogCancelled"));
    }

    @Test
    public void videoClipAvailableThenCompletedWithReward() {
        ads.startLoadingVideoClip();
        waitUntil("_SetVideoClipAvailable");
        // The availability message must also carry the canGiveOnlyGC field.
        assertTrue(engineGot("\"canGiveOnlyGC\""));

        ads.startShowingVideoClip();
        // Completion reports one reward under the jinkeclips key, and the video page is gone
        // afterwards.
        waitUntil("_OnVideoClipCompletion {\"jinkeclips\":1}");
        assertFalse(adPageShown("Video ad (stand-in)"));

        ads.startShowingVideoClip();
        waitFor(200);
        // No new clip was loaded after the first one was shown, so this show is cancelled exactly
        // once.
        assertEquals(1, count("_NativeDialogCancelled"));
    }

    @Test
    public void aResumeRefreshesTheAdListWhenDueAndTheAdsUseIt() throws Exception {
        // The grid sets adProvidersRefreshInMinutes to 0 and lists only a provider the app does
        // not have. The providers endpoint lists jinke.
        AppTestSupport.serve(backend, "rest/talkingFriends/v3/grid/android",
                "{\"ad\":{\"adProvidersRefreshInMinutes\":0},\"fullPageAdProviders\":[\"noSuchProvider\"]}".getBytes("UTF-8"));
        AppTestSupport.serve(backend, "rest/ads/providers/v2/grid/android",
                "{\"fullPageAdProviders\":[\"jinke\"]}".getBytes("UTF-8"));
        pauseResume();
        // The first resume fetches the grid. The loop polls up to 100 times at 50 ms until
        // Util.haveData sees a stored jsonResponse.
        for (int i = 0; i < 100 && !Util.haveData(activity, "jsonResponse"); i++) {
            waitFor(50);
        }
        waitFor(200);
        pauseResume();
        // With the refresh interval at zero, the second resume fetches the provider list, polled
        // the same way until periodicAdResponse is stored.
        for (int i = 0; i < 100 && !Util.haveData(activity, "periodicAdResponse"); i++) {
            waitFor(50);
        }
        waitFor(200);

        // the grid names no provider that the app has; the refreshed list names the app's own
        ads.fetchInterstitial();
        // The interstitial can be ready only if the refreshed list, not the grid's list, is in
        // use.
        waitUntil("_SetInterstitialAdReady true");
    }

    @Test
    public void adTrackingDisabledStaysDisabledAfterResume() {
        // The age gate is passed first, so the tracking flag set next is the only thing that can
        // block tracking.
        O7Ads.setAgeGateState(AgeGateState.PASSED, 2000);
        ads.setAdTrackingDisabled(true);
        pauseResume();
        // Each check follows a resume, so the flag must hold through the pause/resume cycle in
        // both directions.
        assertFalse(O7Ads.getAgeGateInfo().canTrackAndShowAgeGatePassedAds());

        ads.setAdTrackingDisabled(false);
        pauseResume();
        assertTrue(O7Ads.getAgeGateInfo().canTrackAndShowAgeGatePassedAds());
    }

    @Test
    public void quitAdReadyAndQuitGoesHome() {
        assertFalse(ads.isPostitialReady());
        // The callback is called directly, as if a postitial had loaded; readiness and the engine
        // message must follow at once.
        ads.getAdManagerCallback().postitialRetrieved();
        assertTrue(ads.isPostitialReady());
        assertTrue(engineGot("_SetPostitialAdReady true"));

        // this build's store quits with its own way out (EngineHelper.quitWithCustomAd)
        assertTrue(ads.quitWithPostitial());
        // quitWithPostitial returning true must come with the activity finishing.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void adQaProvidersAndShownReport() {
        // Ad type 1 yields a JSON object starting with adProviders, while type 3 yields null.
        assertTrue(ads.getAdProviders(1).startsWith("{\"adProviders\":["));
        assertNull(ads.getAdProviders(3));
        // adShown passes the type and provider name on unchanged in the _AdShown payload.
        ads.adShown(2, "jinkeclips");
        assertTrue(engineGot("_AdShown {\"adType\":2,\"provider\":\"jinkeclips\"}"));
    }
}
