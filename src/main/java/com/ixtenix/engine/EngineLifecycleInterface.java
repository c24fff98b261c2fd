/*
 * Controls for the engine: pause, resume, and injecting input events.
 */
package com.ixtenix.engine;

import android.view.InputEvent;

public interface EngineLifecycleInterface {
	void resumeEngine();
	void pauseEngine();
	boolean injectEvent(InputEvent event);
}
