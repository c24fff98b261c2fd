package com.ixtenix.talkingfriends.billing.cps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.util.Pair;

import com.ixtenix.talkingfriends.CpsApplication;
import com.ixtenix.talkingfriends.TalkingFriendsNativeActivity;
import com.ixtenix.talkingfriends.billing.PurchaseManager;
import com.ixtenix.talkingfriends.billing.PurchaseManager.PurchaseState;
import com.ixtenix.talkingfriends.billing.PurchaseStateChangeData;
import com.ixtenix.talkingfriends.event.CommonEvents;
import com.ixtenix.talkingfriends.event.EventBus;
import com.ixtenix.talkingfriends.event.EventListener;
import com.ixtenix.talkingfriends.settings.AppSettings;
import com.ixtenix.testing.AppTestSupport;
import com.torvidor.tcsdk.TCSdkEventReceiver;
import com.torvidor.tcsdk.TorvidorSdk;
import com.torvidor.tsdk.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import standin.backend.BackendStandIn;

/** The China store as AppSettings makes it, paying through the platform SDK stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CpsStoreTest {

	/**
	 * The one item every test buys or prices; the store prices it at 6 rmb, while an unknown id
	 * gets null.
	 */
	private static final String COINS = "com.ixtenix.talkingangelacolorsplash.coins.afew";

	/**
	 * Each record is {event id, data}; JUnit builds a new instance per test, so the list starts
	 * empty each time and got's index 0 is that test's first event of a kind.
	 */
	private final List<Object[]> events = new ArrayList<Object[]>();
	private Activity activity;
	private BackendStandIn backend;

	@Before
	public void setUp() throws Exception {
		AppTestSupport.resetStatics();
		// every purchase state is reported to the backend
		backend = AppTestSupport.startBackend();
		AppTestSupport.serve(backend, "rest/receipts/v2/users", "{\"responseCode\":200}".getBytes("UTF-8"));
		// Unpaid is where every test starts; only paidBuyIsStoredAndReported switches it on, and
		// only after logging in.
		TorvidorSdk.setPaid(false);
		// With the user cleared, the "local-user" UID checked in loggedInStore can only come from
		// this run's login.
		User.getInstance().setUserInfo(null);
		EventListener recorder = new EventListener() {
			@Override
			public void onEvent(int eventId, Object data) {
				events.add(new Object[] {eventId, data});
			}
		};
		// Only these four ids are recorded, so got returns an empty list for any other id.
		for (int id : new int[] {CommonEvents.BILLING_PURCHASE_STATE_CHANGE, CommonEvents.BILLING_VERIFY_IAP_RESULT,
				CommonEvents.BILLING_VERIFY_IAP_RESULT_LOG_EVENT, CommonEvents.BILLING_RECEIPT_DATA}) {
			EventBus.getInstance().addListener(id, recorder);
		}
	}

	/** The launcher's store, made by its AppSettings; logged in at start. */
	private PurchaseManager loggedInStore() {
		// the manifest's application has initialised the platform SDK
		assertTrue(RuntimeEnvironment.getApplication() instanceof CpsApplication);
		// The SDK must already report a successful init from application start, before any
		// activity exists.
		assertTrue(TCSdkEventReceiver.isInitSuccess);
		TalkingFriendsNativeActivity launcher = AppTestSupport.startLauncher().get();
		activity = launcher;
		// The wait gives the login result time to arrive before the UID is read.
		AppTestSupport.waitFor(100);
		assertEquals("local-user", User.getInstance().getUserInfo(activity).getUID());
		assertTrue(launcher.getPurchaseManager() instanceof CpsPurchaseManager);
		return launcher.getPurchaseManager();
	}

	private List<Object> got(int eventId) {
		List<Object> data = new ArrayList<Object>();
		for (Object[] e : events) {
			// The recorder autoboxes the int id to Integer, so this cast always holds.
			if ((Integer) e[0] == eventId) {
				data.add(e[1]);
			}
		}
		return data;
	}

	@Test
	public void unpaidBuyReportsErrorAndGrantsNothing() {
		PurchaseManager store = loggedInStore();

		// With the SDK unpaid, exactly one ERROR change must follow, and neither the bought ids
		// nor the orders may gain an entry.
		store.buy(COINS);
		AppTestSupport.waitFor(100);

		List<Object> changes = got(CommonEvents.BILLING_PURCHASE_STATE_CHANGE);
		assertEquals(1, changes.size());
		assertEquals(PurchaseState.ERROR, ((PurchaseStateChangeData) changes.get(0)).getPurchaseState());
		assertTrue(store.getBoughtIapIds().isEmpty());
		assertTrue(store.readAllOrders().isEmpty());
	}

	@Test
	public void buyBeforeLoginCancelsThenLogsInAndBuysAgain() {
		// A plain Activity rather than the launcher, so no login result has arrived when buy runs.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		PurchaseManager store = new AppSettings().getPurchaseManager(activity);

		store.buy(COINS); // before the login result arrived
		AppTestSupport.waitFor(100);

		// CANCELED at once; each login result then buys again, answered unpaid
		List<Object> changes = got(CommonEvents.BILLING_PURCHASE_STATE_CHANGE);
		// The number of login results is not fixed, so the test asks for at least two changes:
		// first CANCELED, then one ERROR for each buy again while unpaid.
		assertTrue(changes.size() >= 2);
		assertEquals(PurchaseState.CANCELED, ((PurchaseStateChangeData) changes.get(0)).getPurchaseState());
		for (Object change : changes.subList(1, changes.size())) {
			assertEquals(PurchaseState.ERROR, ((PurchaseStateChangeData) change).getPurchaseState());
		}
		assertTrue(store.getBoughtIapIds().isEmpty());
	}

	@Test
	public void paidBuyIsStoredAndReported() {
		PurchaseManager store = loggedInStore();
		TorvidorSdk.setPaid(true); // the test's own call

		store.buy(COINS);
		// Polls up to 100 times at 100 ms, about ten seconds, and stops as soon as the verify log
		// event arrives; that event marks the end of the receipt round.
		for (int i = 0; i < 100 && got(CommonEvents.BILLING_VERIFY_IAP_RESULT_LOG_EVENT).isEmpty(); i++) {
			AppTestSupport.waitFor(100); // the receipt goes out on a worker thread
		}

		PurchaseStateChangeData change = (PurchaseStateChangeData) got(CommonEvents.BILLING_PURCHASE_STATE_CHANGE).get(0);
		assertEquals(PurchaseState.PURCHASED, change.getPurchaseState());
		assertEquals(COINS, change.getItemId());
		assertTrue(store.getBoughtIapIds().contains(COINS));
		List<PurchaseStateChangeData> orders = store.readAllOrders();
		assertEquals(1, orders.size());
		assertEquals(COINS, orders.get(0).getItemId());
		assertEquals(PurchaseState.PURCHASED, orders.get(0).getPurchaseState());
		assertEquals(1, orders.get(0).getQuantity());

		assertEquals(COINS, ((Pair<?, ?>) got(CommonEvents.BILLING_RECEIPT_DATA).get(0)).first);
		BackendStandIn.Request receipt = null;
		// Keeps the last matching request; if none matched, receipt stays null and the method
		// check fails with a NullPointerException.
		for (BackendStandIn.Request request : backend.getRequests()) {
			if (request.pathWithQuery.startsWith("/rest/receipts/v2/users?aId=")) {
				receipt = request;
			}
		}
		assertEquals("POST", receipt.method);
		// The posted body must carry both the VALID purchase state and the item id.
		assertTrue(receipt.body.contains("\"pS\":\"VALID\"") && receipt.body.contains(COINS));
		assertEquals(Boolean.TRUE, got(CommonEvents.BILLING_VERIFY_IAP_RESULT).get(0));
		assertEquals(COINS, got(CommonEvents.BILLING_VERIFY_IAP_RESULT_LOG_EVENT).get(0));
	}

	@Test
	public void pricesAndBackToQuit() {
		PurchaseManager store = loggedInStore();

		assertEquals("6元", store.getPrice(COINS));
		Pair<Float, String> pair = store.getPricePair(COINS);
		assertEquals(6f, pair.first, 0f);
		assertEquals("rmb", pair.second);
		// An unknown id gives null from both price lookups rather than an exception.
		assertNull(store.getPrice("unknown.item"));
		assertNull(store.getPricePair("unknown.item"));

		// Back on the launcher finishes it, which is how the store's quit path is checked.
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}
}
