/*
 * Robolectric tests of Bee7Advertiser, read back through the messages recorded for the engine's
 * Bee7Advertiser object. One test takes the launcher's advertiser through start, a rewarded
 * session, a claim, and a cleared reward. The other builds an advertiser with a null API key and
 * checks that it never enables and answers queries with empty data.
 */
package com.ixtenix.engine.bee7;

import static com.ixtenix.testing.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ixtenix.talkingfriends.TalkingFriendsNativeActivity;
import com.ixtenix.testing.AppTestSupport;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Bee7AdvertiserTest {

	private TalkingFriendsNativeActivity activity;

	@Before
	public void setUp() {
		AppTestSupport.resetStatics();
		activity = AppTestSupport.startLauncher().get();
	}

	/** The data of the latest message to the engine's Bee7Advertiser method, or null. */
	private static String reply(String method) {
		String prefix = "UnitySendMessage Bee7Advertiser " + method + " ";
		synchronized (UnityPlayer.sentMessages) {
			// Searches from the newest message back, so the latest reply wins. The result is null
			// when no such reply exists and empty when the reply carried no data.
			for (int i = UnityPlayer.sentMessages.size() - 1; i >= 0; i--) {
				if (UnityPlayer.sentMessages.get(i).startsWith(prefix)) {
					return UnityPlayer.sentMessages.get(i).substring(prefix.length());
				}
			}
		}
		return null;
	}

	@Test
	public void startSessionQueryClaimAndClear() {
		Bee7Advertiser advertiser = activity.getBee7Advertiser();
		advertiser.start();
		waitFor(100);
		// Starting reports enabled with amount 1 and no video.
		assertTrue(reply("_OnEnableChange").endsWith("\"amount\":1,\"video\":false}"));

		advertiser.startOrResumeRewardedSession();
		// A session ended with 150 accumulates a reward that the next query reports as amount 2.
		advertiser.endRewardedSession(150);
		advertiser.startGettingAccumulatedReward();
		assertTrue(reply("_OnAccumulatedRewardGet").contains("\"amount\":2,"));

		advertiser.claimReward();
		advertiser.startGettingAccumulatedReward();
		// Once claimed, the reward is gone: the next query answers with empty data.
		assertEquals("", reply("_OnAccumulatedRewardGet"));

		advertiser.startOrResumeRewardedSession();
		advertiser.endRewardedSession(60);
		// The reward from the session ended with 60 is cleared without a claim, so the query finds
		// nothing.
		advertiser.clearReward();
		advertiser.startGettingAccumulatedReward();
		assertEquals("", reply("_OnAccumulatedRewardGet"));
	}

	@Test
	public void withoutApiKeyItStaysOffAndAnswersEmpty() {
		Bee7Advertiser advertiser = new Bee7Advertiser(activity, null, true);
		advertiser.start();
		advertiser.startGettingVirtualReward(5);
		waitFor(100);
		// With no key, start never sends _OnEnableChange, and a virtual reward query still gets an
		// answer, with empty data.
		assertNull(reply("_OnEnableChange"));
		assertEquals("", reply("_OnVirtualRewardGet"));
	}
}
