package com.ixtenix.testing;

import com.ixtenix.funnetworks.FunNetworks;
import com.ixtenix.talkingfriends.TalkingFriendsNativeActivity;
import com.ixtenix.talkingfriends.event.EventBus;
import com.unity3d.player.UnityPlayer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import standin.backend.BackendStandIn;

/**
 * Starts the program as Android would (the manifest's Application is made by the runner) and
 * resets the process-wide state that outlives one test in the same sandbox.
 */
public final class AppTestSupport {

	private AppTestSupport() {
	}

	/** Clears the event bus, the recorded engine messages and the backend setting. */
	public static void resetStatics() {
		// EventBus keeps its single instance in a private static field named instance. Nulling it
		// by reflection makes the next test get a new bus. Renaming that field makes every test
		// fail here with IllegalStateException.
		try {
			Field instance = EventBus.class.getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, null);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		UnityPlayer.sentMessages.clear();
		// Otherwise, a test that marks the engine unavailable would leave it so for the tests
		// after it.
		UnityPlayer.unavailable = false;
		FunNetworks.setBackendBaseUrl(null);
	}

	/** A backend stand-in serving a new temporary folder, with FunNetworks pointed at it. */
	public static BackendStandIn startBackend() throws IOException {
		File folder = Files.createTempDirectory("backend").toFile();
		BackendStandIn backend = new BackendStandIn(folder).start();
		FunNetworks.setBackendBaseUrl(backend.getBaseUrl());
		return backend;
	}

	/** Writes a file that the backend serves at the given path. */
	public static File serve(BackendStandIn backend, String path, byte[] content) throws IOException {
		File file = new File(backend.getFolder(), path);
		// Creates any missing folders, so nested paths such as "a/b.bin" can be served.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), content);
		return file;
	}

	/** The launcher created, started and resumed. */
	public static ActivityController<TalkingFriendsNativeActivity> startLauncher() {
		return Robolectric.buildActivity(TalkingFriendsNativeActivity.class).setup();
	}

	/** Lets the main looper and background work run for the given time, its clock in step. */
	public static void waitFor(long millis) {
		// The main looper is advanced by the real time that passed, in 10 ms steps. Posted delays
		// then keep pace with real background work: waitFor(50) runs about five steps. An
		// interrupt restores the flag and returns early.
		long last = System.currentTimeMillis();
		long end = last + millis;
		do {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return;
			}
			long now = System.currentTimeMillis();
			ShadowLooper.idleMainLooper(now - last, TimeUnit.MILLISECONDS);
			last = now;
		} while (last < end);
	}

	/** True when the engine got a message containing the text. */
	public static boolean engineGot(String text) {
		// Reads the list under its own lock, so iteration does not race with messages added
		// meanwhile.
		synchronized (UnityPlayer.sentMessages) {
			for (String message : UnityPlayer.sentMessages) {
				if (message.contains(text)) {
					return true;
				}
			}
		}
		return false;
	}
}
