/*
 * Stand-in for the Bee7 SDK's Bee7ImageView (com.bee7.gamewall.views): the wall's image view; it
 * dims while pressed.
 */
package com.bee7.gamewall.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class Bee7ImageView extends ImageView {

	public Bee7ImageView(Context context) {
		super(context);
	}

	public Bee7ImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setPressed(boolean pressed) {
		super.setPressed(pressed);
		setAlpha(pressed ? 0.6f : 1f);
	}
}
