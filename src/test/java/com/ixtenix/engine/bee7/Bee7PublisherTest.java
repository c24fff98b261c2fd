/*
 * Robolectric tests of the launcher's Bee7Publisher. They drive the game wall through its
 * engine-facing methods, then check the views placed in softViewPlaceholder and the Bee7Publisher
 * messages sent back. The wall exists only after StartPublisher, whose JSON lists the minigame
 * tiles. The first test walks showing the wall, its tiles, a Facebook offer view, back and hide,
 * and a minigame launch. The second checks that an offer reward is scaled by the reward factor and
 * claimed differently depending on whether the wall is still open.
 */
package com.ixtenix.engine.bee7;

import static com.ixtenix.testing.AppTestSupport.engineGot;
import static com.ixtenix.testing.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.bee7.gamewall.GameWallImpl;
import com.facebook.ads.MediaView;
import com.ixtenix.engine.R;
import com.ixtenix.talkingfriends.TalkingFriendsNativeActivity;
import com.ixtenix.talkingfriends.event.CommonEvents;
import com.ixtenix.talkingfriends.gamewall.GameWallHeaderCS;
import com.ixtenix.testing.AppTestSupport;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class Bee7PublisherTest {

	private ActivityController<TalkingFriendsNativeActivity> controller;
	private Bee7Publisher publisher;
	private ViewGroup placeholder;

	@Before
	public void setUp() {
		AppTestSupport.resetStatics();
		controller = AppTestSupport.startLauncher();
		publisher = controller.get().getBee7Publisher();
		placeholder = (ViewGroup) controller.get().findViewById(R.id.softViewPlaceholder);
	}

	@Test
	public void wallShowsHidesAndOpensItsTiles() {
		// before StartPublisher there is no wall: these calls do nothing
		publisher.ShowReward("{\"amount\":5}");
		publisher.ExternalMiniGameWillOpen();
		publisher.ShowGameWall();
		// None of the calls made before StartPublisher added anything to the placeholder.
		assertEquals(0, placeholder.getChildCount());

		publisher.StartPublisher("[{\"id\":\"minigame_puzzle\",\"name\":\"Puzzle\"}]");
		// The list names one minigame; the wait lets the wall report it is available and send its
		// tracking info.
		waitFor(500);
		assertTrue(engineGot("Bee7Publisher GameWallAvailable true"));
		assertTrue(engineGot("Bee7Publisher OnTrackingInfoReceived {\"reportingId\""));

		publisher.ShowGameWall();
		assertTrue(publisher.isGameWallVisible());
		// The shown wall is the placeholder's first child; its header holds a GameWallHeaderCS.
		View wall = placeholder.getChildAt(0);
		assertTrue(((ViewGroup) wall.findViewById(R.id.bee7_wall_header)).getChildAt(0) instanceof GameWallHeaderCS);
		ViewGroup tiles = (ViewGroup) wall.findViewById(R.id.bee7_wall_tiles);
		assertNotNull(((ImageView) tiles.findViewWithTag("minigame_puzzle")
				.findViewById(R.id.gamewallGamesListItemImpImg)).getDrawable());
		// The minigame tile has an image loaded, and the app's own offer also has a tile.
		assertNotNull(tiles.findViewWithTag(GameWallImpl.OWN_OFFER_ID));

		// a Facebook offer tile has one AdChoices mark; a tap opens its view with cover and button
		View fbTile = tiles.getChildAt(tiles.getChildCount() - 1);
		// The last tile is the Facebook offer, recognised by its gamewall_offers_ tag prefix.
		assertTrue(String.valueOf(fbTile.getTag()).startsWith("gamewall_offers_"));
		assertEquals(1, ((ViewGroup) fbTile.findViewById(R.id.ad_choices_container)).getChildCount());
		fbTile.performClick();
		// The tap adds the offer view as the wall's second child, with the MediaView third from
		// its end and an Install button.
		ViewGroup offerView = (ViewGroup) ((ViewGroup) wall).getChildAt(1);
		assertTrue(offerView.getChildAt(offerView.getChildCount() - 3) instanceof MediaView);
		assertEquals("Install", ((Button) offerView.findViewById(R.id.external_offer_button)).getText().toString());
		publisher.onEvent(CommonEvents.MAIN_ACTIVITY_ON_BACK_PRESSED, null); // the back press, as the EventBus hands it on
		// The back press removes the offer view, leaves the wall with its single child and sends
		// the engine a cancel.
		assertEquals(1, ((ViewGroup) wall).getChildCount());
		assertTrue(engineGot("NativeInterface _NativeDialogCancelled"));

		publisher.HideGameWall();
		assertTrue(engineGot("Bee7Publisher CloseGameWall"));
		assertFalse(publisher.isGameWallVisible());
		// Hiding sends CloseGameWall and empties the placeholder.
		assertEquals(0, placeholder.getChildCount());

		// a minigame closes the wall without CloseGameWall; its loading dialog goes when it opens
		publisher.ShowGameWall();
		// Cleared so the CloseGameWall check below sees only what the tile tap sent.
		UnityPlayer.sentMessages.clear();
		tiles.findViewWithTag("minigame_puzzle").performClick();
		assertTrue(engineGot("Bee7Publisher OpenMinigame minigame_puzzle"));
		assertFalse(engineGot("CloseGameWall"));
		assertFalse(publisher.isGameWallVisible());
		// Tapping the minigame leaves a loading dialog showing until ExternalMiniGameWillOpen
		// dismisses it.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		publisher.ExternalMiniGameWillOpen();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void offerRewardReachesEngineScaled() {
		// With factor 1.5 set before any wall exists, both claims below report amount 15.
		publisher.SetRewardFactor(1.5f);

		// wall open on return: the reward comes in a banner, as an instant claim
		installOwnOfferAndReturn(true);
		// The wall was open on return, so a banner notification shows and the reward goes out as
		// an instant claim for the own offer.
		assertTrue(engineGot("Bee7Publisher OnBannerNotificationVisibilityChanged true"));
		assertTrue(engineGot("Bee7Publisher OnInstantRewardClaim {\"rewards\":[{\"appId\":\"" + GameWallImpl.OWN_OFFER_ID));
		assertTrue(engineGot("\"amount\":15}"));

		// wall closed (notifications off): a plain claim
		publisher.HideGameWall();
		UnityPlayer.sentMessages.clear();
		installOwnOfferAndReturn(false);
		// With the wall hidden before the return, the same reward arrives as a plain
		// OnRewardClaim.
		assertTrue(engineGot("Bee7Publisher OnRewardClaim {\"rewards\":[{\"appId\":\"" + GameWallImpl.OWN_OFFER_ID));
		assertTrue(engineGot("\"amount\":15}"));
	}

	/** A new wall; the player taps its own offer, installs it and comes back. */
	private void installOwnOfferAndReturn(boolean wallStaysOpen) {
		// Each call starts a new wall with no minigames, so only offer tiles are present.
		publisher.StartPublisher("[]");
		waitFor(100);
		publisher.ShowGameWall();
		placeholder.findViewWithTag(GameWallImpl.OWN_OFFER_ID).performClick();
		if (!wallStaysOpen) {
			publisher.HideGameWall();
		}
		// The pause and resume act out leaving to install the offer and coming back; the reward is
		// reported after the resume.
		controller.pause().resume();
		waitFor(100);
	}
}
