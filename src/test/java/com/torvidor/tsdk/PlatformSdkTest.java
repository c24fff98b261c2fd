/*
 * Checks under Robolectric that private @Subscribe methods on a registered SDKEventReceiver get
 * events published by number, and that the SDK facades report login, logout, exit and a refused
 * payment. Each test starts from reset statics, an unpaid state and no user, on a plain Activity
 * rather than the game's launcher. Notifier callbacks append to a shared list, and its toString
 * gives the order of the calls.
 */
package com.torvidor.tsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import com.ixtenix.talkingfriends.CpsApplication;
import com.ixtenix.testing.AppTestSupport;
import com.talvadex.sdk.event.EventPublisher;
import com.talvadex.sdk.event.SDKEventReceiver;
import com.talvadex.sdk.event.Subscribe;
import com.torvidor.tcsdk.SdkLoadingDialog;
import com.torvidor.tcsdk.TorvidorSdk;
import com.torvidor.tsdk.entity.GameRoleInfo;
import com.torvidor.tsdk.entity.OrderInfo;
import com.torvidor.tsdk.entity.UserInfo;
import com.torvidor.tsdk.notifier.InitNotifier;
import com.torvidor.tsdk.notifier.LoginNotifier;
import com.torvidor.tsdk.notifier.LogoutNotifier;
import com.torvidor.tsdk.notifier.PayNotifier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The platform SDK facade, its event publisher and @Subscribe dispatch. */
@RunWith(RobolectricTestRunner.class)
public class PlatformSdkTest {

	private final List<String> got = new ArrayList<String>();
	private Activity activity;

	@Before
	public void setUp() {
		AppTestSupport.resetStatics();
		// The paid flag and the user are static singleton state that the payment and login tests
		// change, so both are undone before every test.
		TorvidorSdk.setPaid(false);
		User.getInstance().setUserInfo(null);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/**
	 * Both handlers are private, so dispatch has to reach private methods; the event numbers 41
	 * and 42 are arbitrary values for this probe.
	 */
	static class Probe extends SDKEventReceiver {
		final List<String> calls = new ArrayList<String>();

		@Subscribe(event = 41)
		private void two(String a, String b) {
			// Published arguments arrive in order, so publishing "a", "b" records "ab".
			calls.add(a + b);
		}

		@Subscribe(event = 42)
		private void none() {
			// A method with no parameters is still called; the published argument is dropped.
			calls.add("none");
		}
	}

	@Test
	public void subscribeMethodsGetPublishedEventsWhileRegistered() {
		Probe probe = new Probe();
		TorvidorSdk.registerSDKEventReceiver(probe);

		EventPublisher.instance().publish(41, "a", "b");
		EventPublisher.instance().publish(42, "args dropped");
		// Event 43 has no subscriber, and publishing it must neither fail nor call anything.
		EventPublisher.instance().publish(43, "nobody");
		TorvidorSdk.unregisterSDKEventReceiver(probe);
		// After unregistering, event 41 reaches nothing, so "xy" never appears.
		EventPublisher.instance().publish(41, "x", "y");

		assertEquals("[ab, none]", probe.calls.toString());
	}

	@Test
	public void initLoginLogoutAndExitThroughFacade() {
		// No init call is made in this test, yet "init" is expected first, so success is reported
		// to a notifier that is set after the application has started.
		assertTrue(RuntimeEnvironment.getApplication() instanceof CpsApplication);
		// Each setter returns the facade, which is what allows the chain.
		TSdk.getInstance().setInitNotifier(new InitNotifier() {
			@Override
			public void onSuccess() {
				got.add("init");
			}

			@Override
			public void onFailed(String message, String trace) {
				got.add("init failed");
			}
		}).setLoginNotifier(new LoginNotifier() {
			@Override
			public void onSuccess(UserInfo userInfo) {
				got.add("login " + userInfo.getUID());
			}

			@Override
			public void onFailed(String message, String trace) {
				got.add("login failed");
			}

			@Override
			public void onCancel() {
				got.add("login cancel");
			}
		}).setLogoutNotifier(new LogoutNotifier() {
			@Override
			public void onSuccess(UserInfo userInfo) {
				got.add("logout " + userInfo.getUID());
			}
		});

		User.getInstance().login(activity);
		// The wait lets any posted callback run before the user is checked.
		AppTestSupport.waitFor(50);
		assertEquals("local-user", User.getInstance().getUserInfo(activity).getUID());
		User.getInstance().logout(activity);
		AppTestSupport.waitFor(50);
		// After logout the user info is still present but its UID is null, and the logout notifier
		// gets that emptied info, hence "logout null".
		assertNull(User.getInstance().getUserInfo(activity).getUID());
		assertEquals("[init, login local-user, logout null]", got.toString());

		// Exit finishes the activity directly, with no confirmation step in between.
		Sdk.getInstance().exit(activity);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void payWithoutLoginIsRefusedWithNoResult() {
		TSdk.getInstance().setPayNotifier(new PayNotifier() {
			@Override
			public void onSuccess(String sdkOrderID, String cpOrderID, String extrasParams) {
				got.add("paid");
			}

			@Override
			public void onFailed(String cpOrderID, String message, String trace) {
				got.add("failed");
			}

			@Override
			public void onCancel(String cpOrderID) {
				got.add("cancel");
			}

			@Override
			public void onCompleted() {
				got.add("completed");
			}
		});
		// The paid flag is set so that pay goes past that check and the refusal comes only from
		// the missing login.
		TorvidorSdk.setPaid(true);

		Payment.getInstance().pay(activity, new OrderInfo(), new GameRoleInfo());
		AppTestSupport.waitFor(50);

		// None of the four pay callbacks fires; the refusal shows only as the toast checked next.
		assertTrue(got.isEmpty());
		assertEquals("请先登录账号", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void loadingDialogIsFoundByName() {
		Dialog dialog = SdkLoadingDialog.getInstance().showLoadingDialog(activity);
		assertTrue(dialog.isShowing());

		// Dismissing takes no argument, so the singleton must keep the dialog it showed.
		SdkLoadingDialog.getInstance().dismissLoadingDialog();
		assertFalse(dialog.isShowing());
	}
}
