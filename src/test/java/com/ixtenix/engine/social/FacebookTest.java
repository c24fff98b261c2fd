/*
 * Drives the Facebook wrapper from the launcher activity through the Facebook SDK classes
 * available to tests. Each action must report back to the engine, which the tests check with
 * engineGot. setUp requires init to report OnInitCompleted before every test, and tearDown resets
 * the static cancel switch so a cancelled-login test cannot affect later ones.
 */
package com.ixtenix.engine.social;

import static com.ixtenix.testing.AppTestSupport.engineGot;
import static com.ixtenix.testing.AppTestSupport.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.MotionEvent;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.ixtenix.engine.R;
import com.ixtenix.testing.AppTestSupport;

import java.lang.reflect.Field;
import java.util.Date;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FacebookTest {

	private Facebook facebook;

	@Before
	public void setUp() {
		AppTestSupport.resetStatics();
		facebook = AppTestSupport.startLauncher().get().getFacebook();
		facebook.init();
		assertTrue(engineGot("Facebook OnInitCompleted"));
	}

	@After
	public void tearDown() {
		LoginManager.setLocalUserCancels(false);
	}

	@Test
	public void logsInReadsUserAndFriendsAndLogsOut() throws Exception {
		// The login result arrives asynchronously; after 300 ms the engine must have
		// LoginCompleted and the wrapper must report being logged in.
		facebook.logIn();
		waitFor(300);
		assertTrue(engineGot("Facebook LoginCompleted"));
		assertTrue(facebook.isLoggedIn());
		JSONObject user = new JSONObject(facebook.getUser());
		// getUser returns a JSON string with the logged-in user's id and first_name.
		assertTrue(user.getString("id").equals("100001") && user.getString("first_name").equals("Local"));

		// only the friend with the app installed is listed
		facebook.getAppUsingFriends();
		waitFor(300);
		// The friends list is sent as a JSON array; 100002 must appear and 100003 must not.
		assertTrue(engineGot("Facebook FriendsUsingAppListCompleted [{") && engineGot("\"id\":\"100002\""));
		assertFalse(engineGot("100003"));

		// invite: the dialog's Send comes back through onActivityResult (-9) to the callback
		facebook.inviteFriends("Join!", "");
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(100);
		assertTrue(engineGot("Facebook InviteFriendsCompleted"));
		// the like popup: a tap on the like button is reported, closing it cancels
		facebook.showLikeDialog();
		Dialog like = ShadowDialog.getLatestDialog();
		// An ACTION_UP at (1, 1) on the wrapper view counts as pressing like; the close button
		// then cancels the dialog.
		like.findViewById(R.id.facebookLikeButtonWrapper2).dispatchTouchEvent(
				MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		like.findViewById(R.id.buttonClose).performClick();
		waitFor(100);
		assertTrue(engineGot("Facebook LikeButtonPressed true"));
		assertTrue(engineGot("NativeInterface _NativeDialogCancelled"));

		facebook.logOut();
		assertFalse(facebook.isLoggedIn());
		// without a token the Graph request fails and the engine is told so
		facebook.getAppUsingFriends();
		waitFor(300);
		assertTrue(engineGot("Facebook FriendsUsingAppListFailed"));
	}

	@Test
	public void cancelledLoginReportsLoginFailed() {
		LoginManager.setLocalUserCancels(true);
		facebook.logIn();
		waitFor(300);
		assertTrue(engineGot("Facebook LoginFailed FB init log-in: CANCELED"));
		assertFalse(facebook.isLoggedIn());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void profileRequestErrorAfterLoginDialogReportsLoginFailed() throws Exception {
		// the dialog logged in, but the token it left has expired, so the Graph request fails
		AccessToken.setCurrentAccessToken(new AccessToken("expired", "100001", new Date(0)));
		Field callback = Facebook.class.getDeclaredField("fbCallbackLoginResult");
		callback.setAccessible(true);
		((FacebookCallback<LoginResult>) callback.get(facebook)).onSuccess(new LoginResult());
		waitFor(300);
		assertTrue(engineGot("Facebook LoginFailed FB request log-in ERROR"));
		assertFalse(facebook.isLoggedIn());
	}
}
