/*
 * Exercises the app's engine host under Robolectric: launcher startup and message forwarding to
 * the engine, the reinstall dialog, crash and ANR reports to a local backend, the debug trace
 * dialog, settings toggles, permission dialogs, the splash view, text fitting and a circular
 * buffer. setUp resets static state before each test. Tests that set AppVersion.RC to false
 * restore true in finally, because the other tests expect an RC build.
 */
package com.ixtenix.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.provider.Settings;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtenix.bridge.EngineActivity;
import com.ixtenix.engine.activity.Preferences;
import com.ixtenix.engine.audio.recording.CircBuffer;
import com.ixtenix.engine.exceptions.ANRWatchDog;
import com.ixtenix.engine.exceptions.TopExceptionHandler;
import com.ixtenix.engine.splash.SplashView;
import com.ixtenix.engine.ui.O7PermissionDialog;
import com.ixtenix.engine.ui.O7PermissionExplanationDialog;
import com.ixtenix.engine.ui.O7TextView;
import com.ixtenix.funnetworks.FunNetworks;
import com.ixtenix.talkingfriends.TalkingFriendsNativeActivity;
import com.ixtenix.testing.AppTestSupport;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import standin.backend.BackendStandIn;

@RunWith(RobolectricTestRunner.class)
public class EngineCoreTest {

	@Before
	public void setUp() {
		// Static fields outlive a single test within the JVM, so they are reset before each one.
		AppTestSupport.resetStatics();
	}

	@Test
	public void launcherStartsEveryPartAndEngineMessagesArrive() {
		Application app = RuntimeEnvironment.getApplication();
		// The crash handler is already the default at application start, before any activity
		// exists.
		assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof TopExceptionHandler);
		assertSame(app, EngineApplication.getAppContext());

		TalkingFriendsNativeActivity activity = AppTestSupport.startLauncher().get();
		assertSame(activity, EngineApplication.nativeActivity);
		// The player view must be the placeholder's first child once the launcher is up.
		RelativeLayout placeholder = activity.findViewById(R.id.unityPlaceholder);
		assertTrue(placeholder.getChildAt(0) instanceof UnityPlayer);
		assertNotNull(activity.getAdManager());
		assertNotNull(activity.getGridManager());
		assertNotNull(activity.getSoftViewHandler());
		assertNotNull(activity.getEventTracker());
		assertNotNull(activity.getReport());

		// A three-part message reaches the engine as object, method and payload. The two-part form
		// goes to NativeInterface. The FB and VK helpers use fixed target objects of their own, as
		// the checks below show.
		EngineHelper.sendMessage("Obj", "Method", "three");
		EngineHelper.sendMessage("_Two", "two");
		EngineHelper.sendMessageFB("LoginCompleted", "fb");
		EngineHelper.sendMessageVK("LoginCompleted", "vk");
		EngineActivity.sendEngineMessage("Direct", "Call", "x");
		// The wait lets message delivery finish before the received strings are checked.
		AppTestSupport.waitFor(100);
		assertTrue(AppTestSupport.engineGot("Obj Method three"));
		assertTrue(AppTestSupport.engineGot("NativeInterface _Two two"));
		assertTrue(AppTestSupport.engineGot("Facebook LoginCompleted fb"));
		assertTrue(AppTestSupport.engineGot("Vkontakte LoginCompleted vk"));
		assertTrue(AppTestSupport.engineGot("Direct Call x"));
	}

	@Test
	public void reinstallDialogWhenEnginePlayerCannotStart() {
		// Makes the player fail to start, so creating the launcher shows a dialog instead of
		// running.
		UnityPlayer.unavailable = true;
		// Only create runs; the dialog already appears during onCreate.
		TalkingFriendsNativeActivity activity = Robolectric.buildActivity(TalkingFriendsNativeActivity.class)
				.create().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		// Pressing the positive button must lead to the activity finishing, checked after a short
		// wait.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppTestSupport.waitFor(50);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void crashIsWrittenReportedAndHandedOn() throws Exception {
		BackendStandIn backend = AppTestSupport.startBackend();
		Application app = RuntimeEnvironment.getApplication();
		final List<Throwable> handedOn = new ArrayList<>();
		// Set before TopExceptionHandler is constructed; the last check expects all three crashes
		// to arrive here, even those that were neither written nor sent.
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread t, Throwable e) {
				handedOn.add(e);
			}
		});
		TopExceptionHandler handler = new TopExceptionHandler(app);
		// The trace path is a private field, so traceFile reads it by reflection.
		File trace = traceFile(handler, "pathToStackTraceFile");

		// RC build and no grid permission: nothing written or sent, but still handed on
		handler.uncaughtException(Thread.currentThread(), new RuntimeException("first"));
		assertFalse(trace.exists());
		assertTrue(backend.getRequests().isEmpty());

		// Setting eE to "true" in prefs lets the next crash be sent to the backend.
		app.getSharedPreferences("prefs", 0).edit().putString("eE", "true").commit();
		handler.uncaughtException(Thread.currentThread(), new RuntimeException("boom"));
		BackendStandIn.Request request = backend.getRequests().get(0);
		assertEquals("POST", request.method);
		assertTrue(request.pathWithQuery.startsWith("/rest/data/report/client/v1/exception/Android"));
		assertTrue(request.body.contains("boom"));
		assertFalse("an RC build drops the trace that the backend refused with 4xx", trace.exists());

		// With RC off, the trace file is kept after sending, so the third crash's message is found
		// in it. The total is 2 requests because the first crash sent nothing.
		AppVersion.RC = false;
		try {
			handler.uncaughtException(Thread.currentThread(), new RuntimeException("kept"));
		} finally {
			AppVersion.RC = true;
		}
		assertTrue(new String(Files.readAllBytes(trace.toPath())).contains("kept"));
		assertEquals(2, backend.getRequests().size());
		assertEquals(3, handedOn.size());
		backend.stop();
	}

	@Test
	public void anrWatchdogReportsStuckMainThread() throws Exception {
		BackendStandIn backend = AppTestSupport.startBackend();
		Application app = RuntimeEnvironment.getApplication();
		// Setting aNRE to "true" lets the watchdog send its report.
		app.getSharedPreferences("prefs", 0).edit().putString("aNRE", "true").commit();
		// the main looper is not idled while the watchdog waits, so its tick never runs
		ANRWatchDog watchDog = new ANRWatchDog();
		watchDog.start();
		// Polls every 100 ms, for up to 15 s, for the first request, then stops the watchdog
		// thread by interrupting it.
		long end = System.currentTimeMillis() + 15000;
		while (backend.getRequests().isEmpty() && System.currentTimeMillis() < end) {
			Thread.sleep(100);
		}
		watchDog.interrupt();
		BackendStandIn.Request request = backend.getRequests().get(0);
		assertTrue(request.pathWithQuery.contains("/anr/"));
		assertTrue("all threads are dumped", request.body.contains("Thread: "));
		backend.stop();
	}

	/** The crash handler's trace file (its folder made, as on a device), cleared. */
	private static File traceFile(TopExceptionHandler handler, String field) throws Exception {
		Field path = TopExceptionHandler.class.getDeclaredField(field);
		path.setAccessible(true);
		File file = new File((String) path.get(handler));
		file.getParentFile().mkdirs();
		// Deleting first means that exists() later reflects only what the test's own crashes
		// wrote.
		file.delete();
		return file;
	}

	@Test
	public void debugTraceDialogDeletesTheLog() throws Exception {
		AppVersion.RC = false;
		try {
			Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
			File trace = traceFile(EngineApplication.getTopExceptionHandler(), "pathToStackTraceFile");
			// An old trace is written so that checkAndShowStackTrace finds one to show.
			Files.write(trace.toPath(), "java.lang.RuntimeException: old".getBytes());
			EngineApplication.getTopExceptionHandler().checkAndShowStackTrace(activity);
			AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
			// Outside RC builds the dialog offers a "Keep log" neutral button; the negative button
			// is the one expected to delete the file.
			assertEquals("Keep log", dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
			dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			AppTestSupport.waitFor(50);
			assertFalse(trace.exists());
		} finally {
			AppVersion.RC = true;
		}
	}

	@Test
	public void settingsScreenTogglesDevBackendAndShowsInstallationError() {
		Preferences preferences = Robolectric.buildActivity(Preferences.class).setup().get();
		CheckBoxPreference devBackend = (CheckBoxPreference) preferences.findPreference("devBackend");
		assertNull("development category is removed in RC builds", devBackend);

		AppVersion.RC = false;
		try {
			preferences = Robolectric.buildActivity(Preferences.class).setup().get();
			devBackend = (CheckBoxPreference) preferences.findPreference("devBackend");
			devBackend.setChecked(true);
			// The click is delivered directly, so the marker file follows the checkbox: it is made
			// when checked and removed when cleared.
			preferences.onPreferenceTreeClick(preferences.getPreferenceScreen(), devBackend);
			assertTrue(FunNetworks.getDevBackendMarker().exists());
			devBackend.setChecked(false);
			preferences.onPreferenceTreeClick(preferences.getPreferenceScreen(), devBackend);
			assertFalse(FunNetworks.getDevBackendMarker().exists());
		} finally {
			AppVersion.RC = true;
		}

		// The error extra makes the settings screen open with a dialog already showing.
		Intent error = new Intent(RuntimeEnvironment.getApplication(), Preferences.class).putExtra("error", true);
		Robolectric.buildActivity(Preferences.class, error).setup();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
	}

	@Test
	public void permissionDialogsAskTheSystemOrOpenSettings() {
		TalkingFriendsNativeActivity activity = AppTestSupport.startLauncher().get();
		final boolean[] asked = new boolean[1];
		O7PermissionDialog dialog = new O7PermissionDialog(activity);
		dialog.setRequestPermissionsCallback(new O7PermissionDialog.RequestPermissionsCallback() {
			@Override
			public void requestPermissions() {
				asked[0] = true;
			}
		});
		dialog.show();
		// OK only calls the callback, which records the request; the dialog must then be closed.
		dialog.findViewById(R.id.o7_permission_ok_button).performClick();
		assertTrue(asked[0]);
		assertFalse(dialog.isShowing());

		O7PermissionExplanationDialog explanation = new O7PermissionExplanationDialog(activity);
		explanation.show();
		explanation.findViewById(R.id.o7_permission_settings_button).performClick();
		// Robolectric records started activities, so the settings intent can be read back without
		// leaving the test.
		Intent settings = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());

		// Engine and native names map both ways; a native permission without a mapping, the camera
		// one here, gives null.
		O7Permission microphone = O7Permission.getO7ForEnginePermission("Microphone");
		assertEquals("Microphone", O7Permission.getEngineForNativePermission(microphone.getNativePermission()));
		assertNull(O7Permission.getO7ForNativePermission("android.permission.CAMERA"));
		// The count is compared with the value read just before, so the check holds whatever count
		// was stored: marking adds exactly one.
		int before = microphone.getTimesRequested(activity);
		microphone.markPermissionRequested(activity);
		assertEquals(before + 1, microphone.getTimesRequested(activity));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // the tip's text is fitted to its box with real font metrics
	public void splashShowsTipAndProgressThenHides() {
		// the launcher puts it over the player; the engine reaches it through its getter
		SplashView splash = AppTestSupport.startLauncher().get().getSplashView();
		assertTrue(splash.isVisible());
		splash.setSplashTip("Loading tip");
		splash.setSplashProgress(0.5f);
		// The 50 ms wait lets queued updates land before the tip text is read.
		AppTestSupport.waitFor(50);
		assertEquals("Loading tip", ((TextView) splash.findViewById(R.id.splashViewTip)).getText().toString());
		assertTrue(splash.isVisible());
		// hideNow takes effect at once, with no wait before the visibility check.
		splash.hideNow();
		assertFalse(splash.isVisible());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	@Config(qualifiers = "xhdpi")
	public void textViewFitsTextToItsBoxAndKeepsItOnRemeasure() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		O7TextView text = new O7TextView(activity);
		text.setText("a rather long line of text that must wrap to fit");
		activity.setContentView(text, new ViewGroup.LayoutParams(200, 80));
		int width = View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY);
		int height = View.MeasureSpec.makeMeasureSpec(80, View.MeasureSpec.EXACTLY);
		// Exact specs of 200 by 80 px fix the box that the text is fitted to.
		text.measure(width, height);
		float fitted = text.getTextSize();
		// The fitted size is the largest that fits: one unit larger, the wrapped text is taller
		// than 80 px.
		assertTrue(heightAt(text, fitted) <= 80);
		assertTrue(heightAt(text, fitted + 1) > 80);
		// Two more measures must leave the size unchanged, so refitting an already fitted view is
		// stable.
		text.measure(width, height);
		text.measure(width, height);
		assertEquals(fitted, text.getTextSize(), 0.01f);

		// the outline mode draws the text inside the padding that the fit left for it
		text.setTextColor(Color.BLACK);
		// With 40 px of left padding, the pixel scan expects ink only at x >= 40.
		text.setPadding(40, 0, 0, 0);
		text.measure(width, height);
		text.layout(0, 0, 200, 80);
		Bitmap drawn = Bitmap.createBitmap(200, 80, Bitmap.Config.ARGB_8888);
		text.draw(new Canvas(drawn));
		boolean inPadding = false;
		boolean inText = false;
		// Any pixel that is not fully transparent counts as drawn; those left of x = 40 set
		// inPadding, the rest set inText.
		for (int x = 0; x < 200; x++) {
			for (int y = 0; y < 80; y++) {
				if (Color.alpha(drawn.getPixel(x, y)) != 0) {
					inPadding |= x < 40;
					inText |= x >= 40;
				}
			}
		}
		assertFalse(inPadding);
		assertTrue(inText);
	}

	private static int heightAt(O7TextView view, float size) {
		// A copy of the view's paint is used, so the view's own text size is untouched.
		TextPaint paint = new TextPaint(view.getPaint());
		paint.setTextSize(size);
		// Lays out at the 200 px box width with a line spacing of 1 and no extra, and returns the
		// wrapped height.
		return new StaticLayout(view.getText(), paint, 200, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, true).getHeight();
	}

	@Test
	public void circularBufferDropsOldestWhenFull() {
		// Capacity 3: pushing a, b, c, d overwrites a, so pops give b, c, d in order, then null
		// once empty.
		CircBuffer<String> buffer = new CircBuffer<>(String.class, 3);
		for (String s : new String[] { "a", "b", "c", "d" }) {
			buffer.push(s);
		}
		assertEquals("b", buffer.pop());
		assertEquals("c", buffer.pop());
		assertEquals("d", buffer.pop());
		assertTrue(buffer.isEmpty());
		assertNull(buffer.pop());
		// After the buffer was emptied, a push works again and peek returns the new element.
		buffer.push("e");
		assertEquals("e", buffer.peek());
	}
}
