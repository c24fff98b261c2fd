/*
 * Robolectric tests of the engine's game center calls, judged by the NativeInterface messages
 * recorded in UnityPlayer.sentMessages. The game center the launcher builds is unavailable: it
 * cancels every dialog and reports no player. A variant whose getStoreSettings returns a plain
 * BaseStoreSettings signs in, keeps the best score and signs out. Each test starts from reset
 * statics and a fresh launcher. tearDown empties the two static id maps that the tests fill. A
 * last test checks how a LinkedHashSet of EventPair handles a repeated id.
 */
package com.ixtenix.engine;

import static com.ixtenix.testing.AppTestSupport.engineGot;
import static com.ixtenix.testing.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.games.Games;
import com.ixtenix.engine.store.settings.BaseStoreSettings;
import com.ixtenix.testing.AppTestSupport;
import com.unity3d.player.UnityPlayer;

import java.util.LinkedHashSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EngineGameCenterTest {

	private EngineHelper activity;

	@Before
	public void setUp() {
		AppTestSupport.resetStatics();
		activity = AppTestSupport.startLauncher().get();
	}

	@After
	public void tearDown() {
		// The maps are static, so ids put by one test would otherwise still be mapped in the next
		// one.
		EngineGameCenter.gameCenterGameIds.clear();
		EngineGameCenter.gameCenterAchIds.clear();
	}

	@Test
	public void storeBuildHasNoGameCenterAndCancelsSignInAndAchievements() {
		EngineGameCenter gameCenter = activity.getGameCenter();
		assertFalse(gameCenter.isAvailable());
		gameCenter.signIn();
		assertTrue(engineGot("NativeInterface _NativeDialogCancelled"));
		// Clearing here makes the next assertion prove that openAchievements sent its own cancel,
		// not that signIn's cancel is still recorded.
		UnityPlayer.sentMessages.clear();
		gameCenter.openAchievements();
		assertTrue(engineGot("NativeInterface _NativeDialogCancelled"));
		assertFalse(gameCenter.isSignedIn());
		assertNull(gameCenter.getPlayerId());
		assertFalse(gameCenter.isGameCenterAppInstalled());

		// mapped ids: the leaderboard is cancelled too, achievement progress goes nowhere
		EngineGameCenter.gameCenterGameIds.put(7, R.string.app_name);
		EngineGameCenter.gameCenterAchIds.put(3, R.string.app_name);
		UnityPlayer.sentMessages.clear();
		gameCenter.openLeaderboard(7);
		assertTrue(engineGot("NativeInterface _NativeDialogCancelled"));
		// These calls have nothing to assert: the test only needs them to return without throwing
		// on the unavailable game center.
		gameCenter.unlockAchievement(3);
		gameCenter.incrementAchievement(3, 1, 10f);
		gameCenter.setAchievementSteps(3, 2, 20f);
	}

	@Test
	public void googleGameCenterSignsInKeepsBestScoreAndSignsOut() {
		// The override supplies plain store settings, so this instance goes through sign-in,
		// unlike the launcher's own game center above.
		EngineGameCenter gameCenter = new EngineGameCenter(activity) {
			@Override
			public BaseStoreSettings getStoreSettings() {
				return new BaseStoreSettings();
			}
		};
		EngineGameCenter.gameCenterGameIds.put(7, R.string.app_name);
		gameCenter.signIn();
		// Sign-in answers asynchronously, so the test waits before looking for _OnSignIn.
		waitFor(200);
		assertTrue(engineGot("NativeInterface _OnSignIn"));
		assertTrue(gameCenter.isSignedIn());
		assertEquals(Games.LOCAL_PLAYER_ID, gameCenter.getPlayerId());

		gameCenter.submitGameScore(7, 120);
		waitFor(200);
		// Clearing after the 120 submission means the _OnHiScoreUpdate below comes from submitting
		// 80, and it still reports 120: a lower score does not replace the best one.
		UnityPlayer.sentMessages.clear();
		gameCenter.submitGameScore(7, 80);
		waitFor(200);
		assertTrue(engineGot("_OnHiScoreUpdate {\"gameHiScore\":[{\"id\":\"7\",\"score\":\"120\"}]}"));

		gameCenter.signOut();
		waitFor(100);
		assertTrue(engineGot("NativeInterface _OnSignOut"));
		assertFalse(gameCenter.isSignedIn());
		assertNull(gameCenter.getPlayerId());
	}

	@Test
	public void queuedEventsKeepTheFirstDataPerIdInArrivalOrder() {
		LinkedHashSet<EventPair> queue = new LinkedHashSet<EventPair>();
		queue.add(new EventPair(-5, "create"));
		queue.add(new EventPair(-3, "start"));
		// This pair repeats id -5. The set stays at size 2 and keeps "create", so EventPair
		// equality goes by id, and an equal later add does not replace the first.
		queue.add(new EventPair(-5, "create again"));
		assertEquals(2, queue.size());
		EventPair first = queue.iterator().next();
		assertEquals(Integer.valueOf(-5), first.eventId);
		assertEquals("create", first.data);
	}
}
