package com.ixtenix.start;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * Starts the program as Android would, on the Robolectric host, and plays the engine's part.
 *
 * <p>Arguments: {@code <backend-folder> [engine-file]}. The backend stand-in serves the folder on
 * a loopback port and every backend URL points at it. Engine lines come from the file, or from
 * stdin when none is named; see {@link StartSession} for the commands.
 */
public class Start {

	public static void main(String[] args) {
		if (args.length < 1) {
			System.err.println("usage: Start <backend-folder> [engine-file]");
			System.exit(2);
		}
		// The session runs under JUnit, which passes no arguments, so the folder and engine file
		// reach it as system properties.
		System.setProperty(StartSession.BACKEND_FOLDER, args[0]);
		if (args.length > 1) {
			System.setProperty(StartSession.ENGINE_FILE, args[1]);
		}
		Result result = JUnitCore.runClasses(StartSession.class);
		for (Failure failure : result.getFailures()) {
			System.err.println(failure.getTrace());
		}
		// 1 means the session failed; 2 is kept for bad usage.
		System.exit(result.wasSuccessful() ? 0 : 1);
	}
}
