/*
 * Runs PopupService under Robolectric with overlay permission granted and a home activity
 * registered. startPopup starts the service with a message and an altId. floatingView then finds
 * the chat-head window the service added to the WindowManager, and the tests drive that view. Each
 * test destroys the service in a finally block, so a failed assertion cannot leave it running. The
 * last test does not start the service; it checks that repeated foreground checks do not keep
 * accumulating open file descriptors.
 */
package com.ixtenix.engine.popup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.ixtenix.engine.EngineHelper;
import com.ixtenix.engine.R;
import com.ixtenix.testing.AppTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PopupServiceTest {

	private Application app;

	@Before
	public void setUp() {
		// Clears the app's static state so nothing set by an earlier test leaks in.
		AppTestSupport.resetStatics();
		app = RuntimeEnvironment.getApplication();
		// Registers a launcher so an ACTION_MAIN/CATEGORY_HOME intent resolves to com.example.home
		// in the shadow package manager.
		ResolveInfo home = new ResolveInfo();
		home.activityInfo = new ActivityInfo();
		home.activityInfo.packageName = "com.example.home";
		home.activityInfo.name = "Home";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), home);
		ShadowSettings.setCanDrawOverlays(true);
		// Sets the "aFN" and "dFN" preferences that the popup reads, using their keys and values
		// as they stand; commit writes them synchronously before the service starts.
		app.getSharedPreferences("prefs", 0).edit().putString("aFN", "true").putString("dFN", "60").commit();
	}

	/**
	 * Returns a controller that the caller must destroy. "long" is the text the bubble should show
	 * and "altId" must come back on the launched intent. The 1200 ms wait lets the service finish
	 * adding and filling its view.
	 */
	private ServiceController<PopupService> startPopup() {
		Intent extras = new Intent().putExtra("long", "I miss you!").putExtra("altId", "hungry-3");
		// startCommand(0, 1) passes no flags and start id 1, the id the service will stop itself
		// with.
		ServiceController<PopupService> controller = Robolectric.buildService(PopupService.class, extras).create().startCommand(0, 1);
		AppTestSupport.waitFor(1200);
		return controller;
	}

	/**
	 * Scans every view added through the shadow WindowManager and returns the first one that
	 * contains R.id.chat_head, or null if the service added none.
	 */
	private static View floatingView() {
		WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
		List<View> views = ((ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(wm)).getViews();
		for (View v : views) {
			if (v.findViewById(R.id.chat_head) != null) {
				return v;
			}
		}
		return null;
	}

	@Test
	public void chatHeadShowsTextAndTapOpensApp() throws Exception {
		ServiceController<PopupService> controller = startPopup();
		try {
			View popup = floatingView();
			assertNotNull(popup);
			// With no "yFN" preference, the bubble shows the message text on the right and hides
			// the yes/no buttons; the second test shows the other case.
			assertEquals(View.VISIBLE, popup.getVisibility());
			assertEquals("I miss you!", ((TextView) popup.findViewById(R.id.text_view_right_textview)).getText().toString());
			assertEquals(View.VISIBLE, popup.findViewById(R.id.text_view_right).getVisibility());
			assertEquals(View.GONE, popup.findViewById(R.id.text_view_buttons).getVisibility());

			// Window views are not laid out by Robolectric, so the popup is measured UNSPECIFIED
			// to its natural size and laid out. Without this, width and height stay 0 and
			// Bitmap.createBitmap would throw.
			popup.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			popup.layout(0, 0, popup.getMeasuredWidth(), popup.getMeasuredHeight());
			Bitmap bitmap = Bitmap.createBitmap(popup.getMeasuredWidth(), popup.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
			popup.draw(new Canvas(bitmap));
			// Writes a snapshot under target/ for a visual check; mkdirs makes the folder if it is
			// missing.
			new File("target").mkdirs();
			try (FileOutputStream out = new FileOutputStream("target/popup_chat_head.png")) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}

			// A tap on the root view must start an activity flagged OPENED_FROM_POPUP and carrying
			// the same altId, and the service must stop itself.
			popup.performClick();
			Intent launched = shadowOf(app).getNextStartedActivity();
			assertTrue(launched.getBooleanExtra(PopupService.OPENED_FROM_POPUP, false));
			assertEquals("hungry-3", launched.getStringExtra("altId"));
			assertTrue(shadowOf(controller.get()).isStoppedBySelf());
		} finally {
			controller.destroy();
		}
	}

	@Test
	public void answeringNoTurnsThePopupSettingOff() {
		// Setting "yFN" and turning the popup setting on makes the service show the
		// popup_text_group_e question instead of the "long" extra.
		app.getSharedPreferences("prefs", 0).edit().putString("yFN", "true").commit();
		EngineHelper.togglePopupInternal(app, true);
		ServiceController<PopupService> controller = startPopup();
		try {
			View popup = floatingView();
			assertEquals(app.getString(R.string.popup_text_group_e),
					((TextView) popup.findViewById(R.id.text_view_right_textview)).getText().toString());
			popup.findViewById(R.id.text_view_right_no).performClick();
			// The short wait lets the click's preference write finish before the setting is read
			// back.
			AppTestSupport.waitFor(20);
			assertFalse(EngineHelper.isPopupCheckedInternal(app));
			assertTrue(shadowOf(controller.get()).isStoppedBySelf());
		} finally {
			controller.destroy();
		}
	}

	@Test
	public void foregroundCheckLeavesNoProcessFileOpen() throws Exception {
		// the service polls this; each poll reads the cmdline of every process
		int before = new File("/proc/self/fd").list().length;
		for (int i = 0; i < 20; i++) {
			ProcessUtils.isHomePackageForegroundProcess("com.example.none");
		}
		// Compares the descriptor counts before and after 20 calls. The check fails only if the
		// count grows by at least 20, that is, by at least one descriptor per call on average.
		assertTrue(new File("/proc/self/fd").list().length - before < 20);
	}
}
