/*
 * Drives the VKontakte wrapper from the launcher activity: init, login, user and friends reads,
 * subscribe, logout and a cancelled login. Each step is checked by the message the engine receives
 * through engineGot.
 */
package com.ixtenix.engine.social;

import static com.ixtenix.testing.AppTestSupport.engineGot;
import static com.ixtenix.testing.AppTestSupport.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixtenix.testing.AppTestSupport;
import com.unity3d.player.UnityPlayer;
import com.vk.sdk.VKSdk;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VkontakteTest {

	private Vkontakte vk;

	@Before
	public void setUp() {
		// VKSdk static state is reset here rather than in an @After, because the cancel test sets
		// setLocalUserCancels(true) and this class has no tearDown.
		VKSdk.resetStandIn();
		AppTestSupport.resetStatics();
		vk = AppTestSupport.startLauncher().get().getVkontakte();
		vk.init();
		assertTrue(engineGot("Vkontakte OnInitCompleted"));
	}

	@Test
	public void logsInReadsUserFriendsSubscribesAndLogsOut() throws Exception {
		vk.logIn();
		waitFor(300);
		assertTrue(engineGot("Vkontakte LoginCompleted"));
		JSONObject user = new JSONObject(vk.getUser());
		// The user id must equal VKSdk.LOCAL_USER_ID and first_name must be "Local".
		assertTrue(user.getString("id").equals(VKSdk.LOCAL_USER_ID) && user.getString("first_name").equals("Local"));

		vk.getAppUsingFriends();
		// Both requests run together; one 300 ms wait covers both replies.
		vk.subscribe();
		waitFor(300);
		assertTrue(engineGot("Vkontakte FriendsUsingAppListCompleted [{") && engineGot("\"id\":\"200002\""));
		assertTrue(engineGot("Vkontakte SubscribeCompleted"));

		vk.logOut();
		waitFor(100);
		assertFalse(vk.isLoggedIn());
		// a friends request without authorization (error 5) is reported as a failed login
		UnityPlayer.sentMessages.clear();
		vk.getAppUsingFriends();
		waitFor(300);
		assertTrue(engineGot("Vkontakte LoginFailed"));
		assertFalse(engineGot("FriendsUsingAppListFailed"));
	}

	@Test
	public void cancelledLoginReportsLoginFailed() {
		VKSdk.setLocalUserCancels(true);
		vk.logIn();
		waitFor(300);
		assertTrue(engineGot("Vkontakte LoginFailed"));
		assertFalse(vk.isLoggedIn());
	}
}
