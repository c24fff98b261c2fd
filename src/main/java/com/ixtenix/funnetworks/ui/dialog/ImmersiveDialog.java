package com.ixtenix.funnetworks.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;

/**
 * A dialog that keeps the immersive full-screen look of the game: it is shown without taking
 * focus, takes the activity's system UI flags, and only then becomes focusable, so the
 * navigation bar does not reappear.
 */
public class ImmersiveDialog extends Dialog {

	public ImmersiveDialog(Context context) {
		super(context);
	}

	@Override
	public void show() {
		// Until the flags below are copied, the window must not take focus; a focused window here
		// would bring the system bars back.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		super.show();
		if (getOwnerActivity() != null) {
			// Takes the activity's current flags so the dialog looks the same as the game.
			getWindow().getDecorView().setSystemUiVisibility(
					getOwnerActivity().getWindow().getDecorView().getSystemUiVisibility());
		} else {
			// With no owner activity, falls back to full screen, a hidden navigation bar and
			// sticky immersive mode.
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
		}
		// The dialog becomes focusable only now, after the flags are set, so it gets touches and
		// keys.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
	}
}
