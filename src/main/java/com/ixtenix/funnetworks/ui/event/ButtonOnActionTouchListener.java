package com.ixtenix.funnetworks.ui.event;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

/**
 * A touch listener that gives a pressed look while the finger is down and calls onRelease when it
 * is lifted inside the view. The pressed look is the view's pressed state, or a colour filter on
 * its background when the listener is made with a colour.
 */
public class ButtonOnActionTouchListener implements View.OnTouchListener {

	private final boolean tintBackground;
	private final int pressedColor;

	public ButtonOnActionTouchListener() {
		this(false, Color.TRANSPARENT);
	}

	public ButtonOnActionTouchListener(boolean tintBackground, int pressedColor) {
		this.tintBackground = tintBackground;
		this.pressedColor = pressedColor;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				setPressedLook(view, true);
				// Consuming ACTION_DOWN is what makes this view get the later UP or CANCEL.
				return true;
			case MotionEvent.ACTION_UP:
				setPressedLook(view, false);
				// A release counts only inside the view's bounds, edges included. Lifting outside
				// just clears the pressed look.
				if (event.getX() >= 0 && event.getY() >= 0 && event.getX() <= view.getWidth()
						&& event.getY() <= view.getHeight()) {
					onRelease(view, event);
				}
				return true;
			case MotionEvent.ACTION_CANCEL:
				setPressedLook(view, false);
				return true;
			default:
				// Moves and all other actions are consumed too, so no click listener on the view
				// sees this gesture.
				return true;
		}
	}

	private void setPressedLook(View view, boolean pressed) {
		view.setPressed(pressed);
		Drawable background = view.getBackground();
		if (tintBackground && background != null) {
			if (pressed) {
				// MULTIPLY darkens the background by pressedColor. The default constructor never
				// tints.
				background.setColorFilter(pressedColor, PorterDuff.Mode.MULTIPLY);
			} else {
				background.clearColorFilter();
			}
			// Redraws so the filter change shows at once.
			view.invalidate();
		}
	}

	/** The finger was lifted inside the view. */
	public void onRelease(View view, MotionEvent event) {
	}
}
