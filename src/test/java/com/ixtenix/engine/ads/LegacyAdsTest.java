/*
 * Robolectric tests of the legacy ad path. A grid flag turns it on, which sets the static
 * O7AdsManager.USE_O7_ADS_LIBRARY to false. startWithGrid launches the app twice: once to download
 * a served grid, then, after a reset, from the stored copy. It asserts that only one grid request
 * reached the backend. The first test walks banner, interstitial, video clip and offer payout on
 * that path. The second test checks when a postitial may show. tearDown sets the flag back to
 * true, the value the first test asserts at its start.
 */
package com.ixtenix.engine.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;

import com.ixtenix.engine.R;
import com.ixtenix.funnetworks.FunNetworks;
import com.ixtenix.funnetworks.grid.GridSetup;
import com.ixtenix.talkingfriends.TalkingFriendsNativeActivity;
import com.ixtenix.talkingfriends.ad.postitial.O7Postitial;
import com.ixtenix.talkingfriends.offers.OfferProvider;
import com.ixtenix.talkingfriends.offers.Offers;
import com.ixtenix.testing.AppTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.backend.BackendStandIn;

@RunWith(RobolectricTestRunner.class)
public class LegacyAdsTest {

	private ActivityController<TalkingFriendsNativeActivity> launcher;

	@Before
	public void setUp() {
		AppTestSupport.resetStatics();
	}

	@After
	public void tearDown() {
		O7AdsManager.USE_O7_ADS_LIBRARY = true;
	}

	/**
	 * A first launch downloads the grid from the backend; the second launch (same app data, the
	 * grid still fresh) applies its stored providers at start.
	 */
	private TalkingFriendsNativeActivity startWithGrid(String gridJson) throws Exception {
		BackendStandIn backend = AppTestSupport.startBackend();
		AppTestSupport.serve(backend, "rest/talkingFriends/v3/grid/android", gridJson.getBytes("UTF-8"));
		launcher = AppTestSupport.startLauncher();
		// Waits up to 400 times 50 ms, about 20 seconds, for the grid download to end.
		for (int i = 0; i < 400 && GridSetup.gridDownloadRunning(); i++) {
			AppTestSupport.waitFor(50);
		}
		// The first launch is taken through pause, stop and destroy, and statics are reset, so the
		// second launch begins with only the stored app data.
		launcher.pause().stop().destroy();
		AppTestSupport.resetStatics();
		// The backend URL is set again so the second launch can reach the same backend.
		// Offers.provider is nulled so no offers provider is carried over from the first launch.
		FunNetworks.setBackendBaseUrl(backend.getBaseUrl());
		Offers.provider = null;
		launcher = AppTestSupport.startLauncher();
		int gridRequests = 0;
		for (BackendStandIn.Request request : backend.getRequests()) {
			// Counts requests whose path starts with the grid prefix; a second download would make
			// the count 2.
			gridRequests += request.pathWithQuery.startsWith("/rest/talkingFriends/v3/grid/") ? 1 : 0;
		}
		assertEquals(1, gridRequests); // fresh: no second download
		return launcher.get();
	}

	@Test
	public void legacyGridFlagSwitchesAdsToLegacyPathAfterRestart() throws Exception {
		assertTrue(O7AdsManager.USE_O7_ADS_LIBRARY);
		TalkingFriendsNativeActivity activity = startWithGrid("{\"ad\":{\"legacyAdProvidersGridForced\":true}}");
		// The flag in the stored grid has switched the app off the ads library by the time the
		// second launch is up.
		assertFalse(O7AdsManager.USE_O7_ADS_LIBRARY);
		EngineAdManager ads = activity.getAdManager();
		// before the engine enables ads there is no interstitial to show
		ads.startShowingInterstitialAd();
		assertTrue(AppTestSupport.engineGot("_NativeDialogCancelled"));

		ads.setAdsEnabled(true);
		ads.setBannerAdVisible(true);
		AppTestSupport.waitFor(50);
		// this app turns its legacy banner off, so the engine is told it takes no room
		assertEquals(View.VISIBLE, activity.findViewById(R.id.adLayout).getVisibility());
		// The adLayout stays visible, yet the engine is told the banner height is 0.
		assertTrue(AppTestSupport.engineGot("_SetBannerAdHeight 0"));

		ads.fetchInterstitial();
		// No wait is needed here: on this path readiness is already reported when
		// fetchInterstitial returns.
		assertTrue(AppTestSupport.engineGot("_SetInterstitialAdReady true"));
		ads.startShowingInterstitialAd();
		AppTestSupport.waitFor(50);
		// The legacy interstitial shows as a dialog; dismissing it keeps it from covering the
		// steps that follow.
		Dialog interstitial = ShadowDialog.getLatestDialog();
		assertTrue(interstitial.isShowing());
		interstitial.dismiss();
		AppTestSupport.waitFor(50);

		ads.startLoadingVideoClip();
		assertTrue(AppTestSupport.engineGot("_SetVideoClipAvailable {\"amount\":1,\"canGiveOnlyGC\":true}"));
		ads.startShowingVideoClip();
		// The clip is given 3.5 seconds to play through before its completion is checked.
		AppTestSupport.waitFor(3500);
		assertTrue(AppTestSupport.engineGot("_OnVideoClipCompletion {\"O7Offline\":1}"));

		// offer points are paid out on the next resume
		OfferProvider.Offer offer = new OfferProvider.Offer();
		offer.points = 5;
		// Starting an offer worth 5 points adds nothing until the resume. After the resume the
		// engine gets the 5 points and the provider's balance is back to 0.
		Offers.provider.startOffer(offer);
		launcher.pause().resume();
		AppTestSupport.waitFor(50);
		assertTrue(AppTestSupport.engineGot("_OnExternalAppOfferCompletion {\"offers\":5}"));
		assertEquals(0, Offers.provider.getPoints());
	}

	@Test
	public void postitialFollowsGridIntervalAndFullScreenSpacing() throws Exception {
		TalkingFriendsNativeActivity activity = startWithGrid("{\"ad\":{\"legacyAdProvidersGridForced\":true},"
				+ "\"postitialIntervalSeconds\":600,\"dontShowFullPageAdsOnSlowConnection\":false}");
		EngineAdManager ads = activity.getAdManager();
		EngineAdManagerCallback rules = ads.getAdManagerCallback();
		assertFalse(rules.canShowPostitial()); // ads still off

		ads.setAdsEnabled(true);
		AppTestSupport.waitFor(50);
		// With ads on, and the grid's dontShowFullPageAdsOnSlowConnection false, the postitial may
		// show and is reported ready.
		assertTrue(rules.canShowPostitial());
		assertTrue(ads.isPostitialReady());
		assertTrue(AppTestSupport.engineGot("_SetPostitialAdReady true"));

		// leaving the app shows it; then the grid's interval holds the next one back
		O7Postitial.onPause(activity);
		// After the postitial shows on pause, it is no longer ready, and the 600-second grid
		// interval blocks another one.
		assertFalse(ads.isPostitialReady());
		assertFalse(rules.canShowPostitial());

		// a just-shown interstitial also holds it back
		activity.getSharedPreferences("com.ixtenix.postitials", 0).edit().clear().commit();
		assertTrue(rules.canShowPostitial());
		ads.fetchInterstitial();
		ads.startShowingInterstitialAd();
		AppTestSupport.waitFor(50);
		assertFalse(rules.canShowPostitial());

		// disablePostitials in the app's own preferences blocks the postitial even with the
		// interval store cleared.
		activity.getSharedPreferences(activity.getPreferencesName(), 0).edit().putBoolean("disablePostitials", true).commit();
		activity.getSharedPreferences("com.ixtenix.postitials", 0).edit().clear().commit();
		assertFalse(rules.canShowPostitial());
	}
}
