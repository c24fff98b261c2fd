/*
 * Tests the offers screen that OffersViewHelper shows, feeding it offer lists by hand. setUp makes
 * a plain activity whose content is a FrameLayout with id CONTAINER, initialises Offers and shows
 * the helper. The helper's callback counts close requests and hands back that activity. Tests call
 * offersLoaded directly, then tap rows and the close button and check views and counters. A
 * separate test opens the screen from the launcher's engine side and checks that close and back
 * both hide its placeholder.
 */
package com.ixtenix.talkingfriends.gui.view.nonwardrobe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtenix.talkingfriends.TalkingFriendsNativeActivity;
import com.ixtenix.talkingfriends.gui.view.wardrobe.offers.R;
import com.ixtenix.talkingfriends.offers.OfferProvider;
import com.ixtenix.talkingfriends.offers.Offers;
import com.ixtenix.testing.AppTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

/** The offers screen, as far as Offers goes (its loader never reports offers itself). */
@RunWith(RobolectricTestRunner.class)
public class OffersScreenTest {

	/**
	 * The same value is set as the container's id and passed to the helper, which ties the two
	 * together.
	 */
	private static final int CONTAINER = 0x7f0f1234;

	private Activity activity;
	private OffersViewHelper helper;
	/**
	 * Counts checkAndCloseOffersView calls: still 0 after an offer is tapped, 1 after the close
	 * button.
	 */
	private int closeRequests;

	@Before
	public void setUp() {
		AppTestSupport.resetStatics();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		FrameLayout container = new FrameLayout(activity);
		container.setId(CONTAINER);
		activity.setContentView(container);
		Offers.init(activity);
		helper = new OffersViewHelper(new OffersViewHelper.NonWardrobeOffersCallback() {
			@Override
			public void checkAndCloseOffersView() {
				closeRequests++;
			}

			@Override
			public Activity getActivity() {
				return activity;
			}
		}, CONTAINER);
		helper.show();
	}

	/**
	 * Sends down then up at the same instant, at (1,1) in the view's own coordinates, near its
	 * top-left corner.
	 */
	private static void tap(View view) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	/**
	 * Only title, required action and points are set; the other offer fields keep their defaults.
	 */
	private static OfferProvider.Offer offer(String title, int points) {
		OfferProvider.Offer offer = new OfferProvider.Offer();
		offer.title = title;
		offer.requiredAction = "Install and open";
		offer.points = points;
		return offer;
	}

	@Test
	public void theEngineOpensTheScreenOverItAndItsCloseHidesIt() {
		TalkingFriendsNativeActivity launcher = AppTestSupport.startLauncher().get();
		View placeholder = launcher.findViewById(com.ixtenix.engine.R.id.offersPlaceholder);
		launcher.openOffers();
		AppTestSupport.waitFor(50);
		assertEquals(View.VISIBLE, placeholder.getVisibility());
		assertEquals(View.VISIBLE, launcher.findViewById(R.id.wardrobeHeaderText).getVisibility());

		tap(launcher.findViewById(R.id.wardrobeHeaderCloseButton));
		assertEquals(View.GONE, placeholder.getVisibility());
		// After close the header is no longer found at all, not merely hidden.
		assertNull(launcher.findViewById(R.id.wardrobeHeaderText));

		// back closes it too
		launcher.openOffers();
		launcher.onBackPressed();
		assertEquals(View.GONE, placeholder.getVisibility());
	}

	@Test
	public void showsOffersStartsOneAndCloses() {
		TextView header = (TextView) activity.findViewById(R.id.wardrobeHeaderText);
		assertEquals(View.VISIBLE, header.getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.wardrobeHeaderCurrencyLayout).getVisibility());

		// An empty list must show the no-offers text in the list's empty view.
		helper.offersLoaded(Collections.<OfferProvider.Offer>emptyList());
		AppTestSupport.waitFor(10);
		TextView empty = (TextView) activity.findViewById(R.id.wardrobeOffersListViewEmptyViewText);
		assertEquals(activity.getString(R.string.offers_no_offers_available), empty.getText().toString());

		helper.offersLoaded(Arrays.asList(offer("Puzzle", 1500), offer("Racer", 200)));
		AppTestSupport.waitFor(10);
		ListView list = (ListView) activity.findViewById(R.id.wardrobeOffersListView);
		// The list is measured and laid out by hand at 720 by 1000 so that it builds row views;
		// getChildCount then counts those two rows.
		list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 720, 1000);
		assertEquals(2, list.getChildCount());
		View row = list.getChildAt(0);
		assertEquals("Puzzle", ((TextView) row.findViewById(R.id.wardrobeOffersItemTitle)).getText().toString());
		assertEquals(View.GONE, row.findViewById(R.id.wardrobeOffersItemEarnView).getVisibility());

		tap(row);
		// Tapping the first row, "Puzzle", leaves the provider holding its 1500 points.
		assertEquals(1500, Offers.provider.getPoints());
		assertEquals(0, closeRequests); // this provider keeps the screen open

		tap(activity.findViewById(R.id.wardrobeHeaderCloseButton));
		assertEquals(1, closeRequests);
	}
}
