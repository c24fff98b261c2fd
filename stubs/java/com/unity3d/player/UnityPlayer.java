/*
 * Stand-in for the Unity engine's player (com.unity3d.player.UnityPlayer). Unity is the host that
 * runs the game and is not rebuilt here: this is a plain solid view that fills its place, and
 * records each message the Java side sends to the engine and prints it as one line,
 * "UnitySendMessage <object> <method> <message>".
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.InputEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer extends FrameLayout {

	/** Every message sent to the engine, as printed, oldest first. */
	public static final List<String> sentMessages = Collections.synchronizedList(new ArrayList<String>());

	/** When set, the player can't be created, as when the engine's native part is missing. */
	public static boolean unavailable;

	private final Bundle settings = new Bundle();

	public UnityPlayer(Activity activity) {
		super(activity);
		if (unavailable) {
			throw new UnsatisfiedLinkError("engine player is not available");
		}
		// a real player fills the place it is put in
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// Unity draws the game in this view; this stub only fills it with one solid colour and
		// draws nothing.
		setBackgroundColor(Color.rgb(40, 40, 60));
		setFocusable(true);
		setFocusableInTouchMode(true);
	}

	public static void UnitySendMessage(String gameObject, String method, String message) {
		String line = "UnitySendMessage " + gameObject + " " + method + " " + message;
		sentMessages.add(line);
		System.out.println(line);
	}

	public Bundle getSettings() {
		return settings;
	}

	public View getView() {
		return this;
	}

	public void quit() {
	}

	public boolean injectEvent(InputEvent event) {
		return true;
	}

	public void configurationChanged(Configuration configuration) {
	}

	public void windowFocusChanged(boolean hasFocus) {
	}

	/**
	 * In Unity, pause and resume stop and restart the engine; here both do nothing.
	 */
	public void resume() {
	}

	public void pause() {
	}
}
