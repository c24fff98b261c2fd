/*
 * Hosts a UnityPlayer inside a NativeActivity. onCreate builds the player, puts its view into the
 * layout's placeholder and gives it focus. Configuration, window focus, touch, generic motion and
 * some key events are then forwarded to that same player. The EngineLifecycleInterface methods let
 * other code pause, resume and feed input to it. If building the player throws, a reinstall dialog
 * is shown and creation stops early.
 */
package com.ixtenix.bridge;

import android.app.NativeActivity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.ixtenix.engine.EngineHelper;
import com.ixtenix.engine.EngineLifecycleInterface;
import com.ixtenix.engine.R;
import com.ixtenix.funnetworks.util.Logger;
import com.unity3d.player.UnityPlayer;

public class EngineActivity extends NativeActivity implements EngineLifecycleInterface {

	private static final String TAG = EngineActivity.class.getSimpleName();
	
	// UnityPlayer Object
	protected UnityPlayer mUnityPlayer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			mUnityPlayer = new UnityPlayer(this);
		} catch (Throwable e) {
			// Any Throwable is caught here, including errors such as a native library failing to
			// load. Returning skips all view setup, so mUnityPlayer stays null.
			EngineHelper.showReinstallDialog(this);
			return;
		}
		if (mUnityPlayer.getSettings().getBoolean("hide_status_bar", true)) {
			// The status bar is hidden unless the player settings set hide_status_bar to false.
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		View playerView = mUnityPlayer.getView();
		// The main layout must be inflated before findViewById, because the placeholder only
		// exists after it is set as the content.
		setContentView(R.layout.main);
		RelativeLayout placeholder = (RelativeLayout) findViewById(R.id.unityPlaceholder);
		placeholder.addView(playerView);
		// Gives the player view focus so key input goes to it.
		mUnityPlayer.requestFocus();
	}

	@Override
	protected void onDestroy() {
		Logger.debug("");
		// This is null when player construction failed in onCreate.
		if (mUnityPlayer != null) {
			mUnityPlayer.quit();
			Logger.debug("mUnityPlayer quit");
		}
		super.onDestroy();
	}

	// ACTION_MULTIPLE key events go straight to UnityPlayer
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		Logger.debug("KeyEvent = "+event);
		if(event.getAction() == KeyEvent.ACTION_MULTIPLE) {
			return mUnityPlayer.injectEvent(event);
		}
		// Other key actions take the normal dispatch path, so a key-up reaches onKeyUp below.
		return super.dispatchKeyEvent(event);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mUnityPlayer.configurationChanged(newConfig);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		Logger.debug("hasFocus = "+hasFocus);
		super.onWindowFocusChanged(hasFocus);
		mUnityPlayer.windowFocusChanged(hasFocus);
	}

	// Pass any events not handled by (unfocused) views straight to UnityPlayer
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return mUnityPlayer.injectEvent(event);
	}

	@Override
	public boolean onGenericMotionEvent(MotionEvent event) {
		return mUnityPlayer.injectEvent(event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Only key-up is forwarded from here. Key-down is left to the default handling.
		return mUnityPlayer.injectEvent(event);
	}

	/**
	 * This is static, so it can be called without an activity instance. It delivers the message to
	 * the named game object's method through UnitySendMessage.
	 */
	public static void sendEngineMessage(String gameObject, String func, String message) {
		UnityPlayer.UnitySendMessage(gameObject, func, message);
	}

	@Override
	public void resumeEngine() {
		mUnityPlayer.resume();
		
	}

	@Override
	public void pauseEngine() {
		mUnityPlayer.pause();
		
	}

	@Override
	public boolean injectEvent(InputEvent event) {
		return mUnityPlayer.injectEvent(event);
	}

}
