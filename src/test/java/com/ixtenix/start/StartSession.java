package com.ixtenix.start;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ixtenix.funnetworks.FunNetworks;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import standin.backend.BackendStandIn;

/**
 * One run of the program, driven by engine lines:
 * <ul>
 * <li>{@code <method>[.<method>...] [arg ...]} calls the first method on the launcher activity and
 * each further one on the previous result; a line that begins with a fully qualified class name
 * calls that class's static method. A name that is no method but a public field reads the field.
 * Arguments are converted to the parameter types (String, int, long, float, double, boolean, or an
 * object from JSON); {@code @activity} passes the launcher activity.</li>
 * <li>{@code pause}, {@code resume}, {@code back}, {@code destroy} drive the activity; back goes to
 * the newest dialog first; {@code launch} starts the launcher again, with the same app data. An
 * activity that the program starts runs over the launcher until it finishes; a service that it
 * starts is created and gets each start command; due alarms fire.</li>
 * <li>{@code broadcast <action>} sends that broadcast (for example a reboot's BOOT_COMPLETED);
 * {@code prefs <name>} prints the shared preferences of that name.</li>
 * <li>{@code tap <id-name|text> [x-fraction]} touches the topmost shown view of that id name or
 * text in the newest window, half way across (or at the fraction of its width).</li>
 * <li>{@code wait <ms>} lets the main looper and background work run.</li>
 * <li>{@code shot <file.png>} draws the current top window to a PNG.</li>
 * </ul>
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartSession {

	/**
	 * Property names that Start sets before JUnit runs this class.
	 */
	static final String BACKEND_FOLDER = "start.backend";
	static final String ENGINE_FILE = "start.engine";
	/** The billing stand-in: it answers unpaid, and only a test's own call may set it paid. */
	private static final String BILLING_STAND_IN = "com.torvidor.tcsdk.TorvidorSdk";

	private ActivityController<? extends Activity> controller;
	private Activity activity;
	/** JSON to the program's plain data objects; their Android-typed fields (bitmaps) stay unset. */
	private static final Gson PLAIN_DATA = new GsonBuilder().setExclusionStrategies(new ExclusionStrategy() {
		@Override
		public boolean shouldSkipField(FieldAttributes field) {
			// Any field whose declared type is in an android package is skipped, so JSON never has
			// to build a bitmap; such fields keep their default value.
			return field.getDeclaredClass().getName().startsWith("android.");
		}

		@Override
		public boolean shouldSkipClass(Class<?> type) {
			return false;
		}
	}).create();

	/**
	 * One controller per service class, so a later start of the same service reaches the existing
	 * instance instead of creating another.
	 */
	private final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
	/**
	 * Start ids count up across all services, beginning at 1.
	 */
	private int serviceStarts;
	/** An activity of the program that the program started over the launcher, while it runs. */
	private ActivityController<? extends Activity> started;

	@Test
	public void run() throws Exception {
		BackendStandIn backend = new BackendStandIn(new File(System.getProperty(BACKEND_FOLDER))).start();
		FunNetworks.setBackendBaseUrl(backend.getBaseUrl());
		System.out.println("backend " + backend.getBaseUrl() + " serving " + backend.getFolder());

		Application application = RuntimeEnvironment.getApplication();
		System.out.println("application " + application.getClass().getName());
		// the device's home screen, which the floating popup looks up
		ResolveInfo home = new ResolveInfo();
		home.activityInfo = new ActivityInfo();
		home.activityInfo.packageName = "com.android.launcher3";
		home.activityInfo.name = "com.android.launcher3.Launcher";
		// Without this entry, resolving the home intent finds no activity.
		Shadows.shadowOf(application.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), home);
		launch();

		String file = System.getProperty(ENGINE_FILE);
		InputStream in = file != null ? new FileInputStream(file) : System.in;
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
		String line;
		while ((line = reader.readLine()) != null) {
			line = line.trim();
			if (line.length() == 0 || line.startsWith("#")) {
				continue;
			}
			System.out.println("> " + line);
			try {
				run(line);
			} catch (Throwable t) {
				// A reflective call wraps the program's exception in an InvocationTargetException,
				// so the cause is printed. A failing line is reported, and the next line still
				// runs.
				Throwable cause = t.getCause() != null ? t.getCause() : t;
				System.out.println("! " + cause);
			}
			// Idle first, so that what the line queued has run before started activities and
			// services are picked up.
			idle(50);
			followActivities();
		}
		backend.stop();
	}

	/** Starts the launcher activity (create, start, resume), as Android does at a launch. */
	private void launch() throws Exception {
		Application application = RuntimeEnvironment.getApplication();
		Intent launch = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
		@SuppressWarnings("unchecked")
		Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
		// setup() runs create, start, post-create, resume and visible. A second launch replaces
		// controller and activity; this method does not destroy the earlier instance.
		controller = Robolectric.buildActivity(launcher, launch).setup();
		activity = controller.get();
		System.out.println("launcher " + launcher.getName() + " started");
		idle(200);
	}

	private void run(String line) throws Exception {
		// Words split on any run of whitespace; command words are case-sensitive.
		String[] words = line.split("\\s+");
		String command = words[0];
		if (command.equals("pause")) {
			controller.pause();
		} else if (command.equals("resume")) {
			controller.resume();
		} else if (command.equals("back")) {
			back();
		} else if (command.equals("destroy")) {
			controller.pause().stop().destroy();
		} else if (command.equals("launch")) {
			launch();
		} else if (command.equals("wait")) {
			idle(Long.parseLong(words[1]));
		} else if (command.equals("broadcast")) {
			RuntimeEnvironment.getApplication().sendBroadcast(new Intent(words[1]));
		} else if (command.equals("prefs")) {
			// Sorted, so the printed order is the same on every run. Mode 0 is MODE_PRIVATE.
			System.out.println("= " + new TreeMap<String, Object>(activity.getSharedPreferences(words[1], 0).getAll()));
		} else if (command.equals("tap")) {
			// the target is the rest of the line, but for a last word that is a fraction
			boolean fraction = words.length > 2 && words[words.length - 1].matches("[0-9]*\\.[0-9]+");
			// "tap" plus its space is four characters. The target may hold spaces: "tap Buy now
			// 0.25" taps "Buy now" at a quarter of its width, while "tap Level 1" keeps "Level 1",
			// because a fraction needs a dot.
			String target = line.substring(4).trim();
			tap(fraction ? target.substring(0, target.lastIndexOf(' ')).trim() : target,
					fraction ? Float.parseFloat(words[words.length - 1]) : 0.5f);
		} else if (command.equals("shot")) {
			shot(new File(words[1]));
		} else {
			Object result = call(command, copyOfRange(words, 1));
			if (result != null) {
				System.out.println("= " + result);
			}
		}
	}

	/**
	 * Touches the topmost shown view, in the newest window, whose id name or text is the target: at
	 * the given fraction of its width, half way down.
	 */
	private void tap(String target, float xFraction) throws Exception {
		View root = topWindow();
		View view = find(root, target);
		if (view == null) {
			throw new IllegalArgumentException("no view " + target + " shown");
		}
		int[] at = new int[2];
		view.getLocationInWindow(at);
		// The location within the window is in the same coordinates that the root's
		// dispatchTouchEvent expects.
		float x = at[0] + view.getWidth() * xFraction;
		float y = at[1] + view.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		// Down and up at one point, 50 ms apart, so the view takes it as a click.
		root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		System.out.println("tapped " + target);
	}

	private static View find(View view, String target) {
		// A hidden view hides its whole subtree, so the search of that branch ends here.
		if (!view.isShown()) {
			return null;
		}
		if (view instanceof ViewGroup) {
			// the last child lies on top
			for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
				View found = find(((ViewGroup) view).getChildAt(i), target);
				if (found != null) {
					return found;
				}
			}
		}
		// Children are searched before the group itself, so the deepest matching view wins. Text
		// must match exactly.
		if (view instanceof TextView && target.equals(((TextView) view).getText().toString())) {
			return view;
		}
		try {
			// getResourceEntryName throws for ids with no resource entry; such a view counts as no
			// match.
			return view.getId() != View.NO_ID && target.equals(view.getResources().getResourceEntryName(view.getId()))
					? view : null;
		} catch (Resources.NotFoundException e) {
			return null;
		}
	}

	/** Back goes to the newest dialog when one is shown, else to the top activity. */
	private void back() throws Exception {
		Activity top = started != null ? started.get() : activity;
		View window = topWindow();
		// Any shown window other than the top activity's decor view, such as a dialog, gets the
		// key events and handles back itself.
		if (window != top.getWindow().getDecorView()) {
			window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		} else {
			top.onBackPressed();
		}
	}

	/**
	 * Runs what Android would: an activity of the program that was started comes over the launcher
	 * until it finishes; an intent for the launcher itself arrives as a new intent.
	 */
	@SuppressWarnings("unchecked")
	private void followActivities() throws Exception {
		// A finished activity is torn down and the launcher resumed before any new intent is
		// looked at.
		if (started != null && started.get().isFinishing()) {
			System.out.println("finished " + started.get().getClass().getName());
			started.pause().stop().destroy();
			started = null;
			controller.resume();
		}
		Intent service;
		// Every queued service start is handled, but only one activity intent per call; later ones
		// wait for the next engine line.
		while ((service = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			startService(service);
		}
		Intent intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (intent == null) {
			return;
		}
		if (intent.getComponent() == null) {
			// for another app (a store link, a mail): shown, not run
			System.out.println("intent " + intent.getAction() + " " + intent.getDataString());
			return;
		}
		Class<?> type = classNamed(intent.getComponent().getClassName());
		// An intent for the launcher's own class goes to the running instance as onNewIntent.
		if (type == activity.getClass()) {
			controller.newIntent(intent);
			System.out.println("new intent " + intent);
		} else if (type != null && Activity.class.isAssignableFrom(type) && started == null) {
			controller.pause();
			started = Robolectric.buildActivity((Class<? extends Activity>) type, intent).setup();
			System.out.println("started " + type.getName());
		}
		idle(50);
	}

	/** A started service of the program is created once, then gets each start command. */
	@SuppressWarnings("unchecked")
	private void startService(Intent intent) {
		// Intents with no component, or with one that names no loadable Service class, are
		// ignored.
		Class<?> type = intent.getComponent() == null ? null : classNamed(intent.getComponent().getClassName());
		if (type == null || !Service.class.isAssignableFrom(type)) {
			return;
		}
		ServiceController<? extends Service> service = services.get(type);
		if (service == null) {
			service = Robolectric.buildService((Class<? extends Service>) type, intent).create();
			services.put(type, service);
			System.out.println("started service " + type.getName());
		}
		service.withIntent(intent).startCommand(0, ++serviceStarts);
	}

	private Object call(String chain, String[] args) throws Exception {
		String[] parts = chain.split("\\.");
		Object target = activity;
		Class<?> type = activity.getClass();
		int first = 0;
		// The longest dotted prefix that names a class wins, and at least one name is always left
		// for a member. For "com.x.Foo.bar.baz", "com.x.Foo.bar" is tried first, then "com.x.Foo";
		// if that matches, static bar is called, then baz on its result. When no prefix names a
		// class, the chain starts on the launcher activity.
		for (int i = parts.length - 1; i > 0; i--) {
			Class<?> found = classNamed(join(parts, i));
			if (found != null) {
				type = found;
				target = null;
				first = i;
				break;
			}
		}
		Object result = null;
		for (int i = first; i < parts.length; i++) {
			boolean last = i == parts.length - 1;
			// Only the last name gets the line's arguments; earlier names are called with none.
			String[] callArgs = last ? args : new String[0];
			// A field is read only when there are no arguments and no public method shares its
			// name.
			Field field = callArgs.length == 0 ? field(type, parts[i]) : null;
			if (field != null) {
				result = field.get(target);
				target = result;
				// A null field keeps its declared type, but a null anywhere other than the end
				// stops the chain.
				type = result != null ? result.getClass() : field.getType();
				if (!last && result == null) {
					throw new IllegalStateException(parts[i] + " is null");
				}
				continue;
			}
			// target is null only at the start of a static chain. The first method matching name
			// and argument count is taken; overloads with the same count are not told apart.
			Method method = find(type, parts[i], callArgs.length, target == null);
			if (method.getDeclaringClass().getName().equals(BILLING_STAND_IN) && method.getName().equals("setPaid")) {
				throw new IllegalAccessException("the billing stand-in's paid switch is a test's alone");
			}
			// Lets private and protected methods be called as well.
			method.setAccessible(true);
			result = method.invoke(target, convert(method.getParameterTypes(), callArgs));
			target = result;
			type = method.getReturnType();
			if (!last && result == null) {
				throw new IllegalStateException(parts[i] + " returned null");
			}
			if (result != null) {
				// The next name is looked up on the runtime class, so methods of a subclass are
				// found too.
				type = result.getClass();
			}
		}
		return result;
	}

	/** A public field of that name when the type has no method of that name. */
	private static Field field(Class<?> type, String name) {
		// getMethods lists public methods, inherited ones included.
		for (Method m : type.getMethods()) {
			if (m.getName().equals(name)) {
				return null;
			}
		}
		try {
			return type.getField(name);
		} catch (NoSuchFieldException e) {
			return null;
		}
	}

	private static Method find(Class<?> type, String name, int argCount, boolean isStatic) {
		// Declared methods of each class, nearest class first, so private and inherited methods
		// are found; interfaces are not searched.
		for (Class<?> c = type; c != null; c = c.getSuperclass()) {
			for (Method m : c.getDeclaredMethods()) {
				if (m.getName().equals(name) && m.getParameterTypes().length == argCount
						&& Modifier.isStatic(m.getModifiers()) == isStatic) {
					return m;
				}
			}
		}
		throw new IllegalArgumentException("no method " + name + " with " + argCount + " arguments on " + type.getName());
	}

	private Object[] convert(Class<?>[] types, String[] args) {
		Object[] values = new Object[args.length];
		for (int i = 0; i < args.length; i++) {
			String arg = args[i];
			Class<?> t = types[i];
			// Checked before the parameter type, so "@activity" works for any parameter.
			if (arg.equals("@activity")) {
				values[i] = activity;
			} else if (t == int.class || t == Integer.class) {
				values[i] = Integer.parseInt(arg);
			} else if (t == long.class || t == Long.class) {
				values[i] = Long.parseLong(arg);
			} else if (t == float.class || t == Float.class) {
				values[i] = Float.parseFloat(arg);
			} else if (t == double.class || t == Double.class) {
				values[i] = Double.parseDouble(arg);
			} else if (t == boolean.class || t == Boolean.class) {
				values[i] = Boolean.parseBoolean(arg);
			} else if (t == Context.class || t == Activity.class) {
				values[i] = activity;
			} else if (!t.isAssignableFrom(String.class) && (arg.startsWith("{") || arg.startsWith("["))) {
				values[i] = PLAIN_DATA.fromJson(arg, t);
			} else {
				// The literal "null" passes null; anything else is passed as the string itself.
				values[i] = arg.equals("null") ? null : arg;
			}
		}
		return values;
	}

	private void shot(File file) throws Exception {
		View root = topWindow();
		// A root that has not been laid out yet is drawn at 480x800.
		int width = root.getWidth() > 0 ? root.getWidth() : 480;
		int height = root.getHeight() > 0 ? root.getHeight() : 800;
		// Measures and lays out at exact size before drawing, so a window that was never laid out
		// still draws.
		root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, width, height);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream(file);
		try {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}
		System.out.println("shot " + file.getAbsolutePath() + " " + width + "x" + height);
	}

	/** The root view of the newest window (a dialog above the activity, when one is shown). */
	@SuppressWarnings("unchecked")
	private View topWindow() throws Exception {
		// WindowManagerGlobal is a hidden class, reached by reflection. mViews holds each added
		// window's root in the order the windows were added, and it is copied before the loop.
		Class<?> global = Class.forName("android.view.WindowManagerGlobal");
		Object instance = global.getMethod("getInstance").invoke(null);
		Field views = global.getDeclaredField("mViews");
		views.setAccessible(true);
		List<View> list = new ArrayList<View>((List<View>) views.get(instance));
		for (int i = list.size() - 1; i >= 0; i--) {
			if (list.get(i).isShown()) {
				return list.get(i);
			}
		}
		// When no window is shown, the launcher's decor view is used, even while a started
		// activity runs.
		return activity.getWindow().getDecorView();
	}

	/** Runs the main looper for the given time, its clock kept in step with real time; due alarms fire. */
	private static void idle(long millis) {
		// Each pass advances the looper clock by the real time since the previous pass, so delayed
		// posts come due after that much real time. The loop always runs at least once, so idle(0)
		// still makes a step of about 10 ms. An interrupt ends it early.
		long last = System.currentTimeMillis();
		long end = last + millis;
		do {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				return;
			}
			long now = System.currentTimeMillis();
			ShadowLooper.idleMainLooper(now - last, TimeUnit.MILLISECONDS);
			last = now;
			fireDueAlarms();
		} while (last < end);
	}

	/** As the system does: an alarm whose time has come sends its broadcast. */
	private static void fireDueAlarms() {
		AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
		for (ShadowAlarmManager.ScheduledAlarm alarm : Shadows.shadowOf(alarms).getScheduledAlarms()) {
			// RTC alarms compare with the wall clock; elapsed alarms compare with elapsedRealtime.
			boolean wallClock = alarm.type == AlarmManager.RTC || alarm.type == AlarmManager.RTC_WAKEUP;
			if (alarm.operation != null
					&& alarm.getTriggerAtMs() <= (wallClock ? System.currentTimeMillis() : SystemClock.elapsedRealtime())) {
				// Removed before sending, so an alarm fires once even though every idle pass
				// checks again.
				alarms.cancel(alarm.operation);
				try {
					alarm.operation.send();
				} catch (PendingIntent.CanceledException e) {
					// a cancelled alarm sends nothing
				}
			}
		}
	}

	/**
	 * Returns null for a name that does not load; callers read that as "not a class".
	 */
	private static Class<?> classNamed(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			return null;
		}
	}

	/**
	 * Joins the first count parts: ({"a","b","c"}, 2) gives "a.b".
	 */
	private static String join(String[] parts, int count) {
		StringBuilder sb = new StringBuilder(parts[0]);
		for (int i = 1; i < count; i++) {
			sb.append('.').append(parts[i]);
		}
		return sb.toString();
	}

	private static String[] copyOfRange(String[] words, int from) {
		// A start past the end gives an empty array.
		String[] rest = new String[Math.max(0, words.length - from)];
		System.arraycopy(words, from, rest, 0, rest.length);
		return rest;
	}
}
