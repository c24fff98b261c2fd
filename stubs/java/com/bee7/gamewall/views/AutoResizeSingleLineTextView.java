/*
 * Stand-in for the Bee7 SDK's AutoResizeSingleLineTextView (com.bee7.gamewall.views): one line of
 * text that shrinks its text size until it fits its width.
 */
package com.bee7.gamewall.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

public class AutoResizeSingleLineTextView extends TextView {

	private static final float MIN_TEXT_SIZE_PX = 8f;

	public AutoResizeSingleLineTextView(Context context) {
		super(context);
		setSingleLine(true);
	}

	public AutoResizeSingleLineTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setSingleLine(true);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		int width = right - left - getPaddingLeft() - getPaddingRight();
		if (width <= 0) {
			return;
		}
		android.text.TextPaint paint = new android.text.TextPaint(getPaint());
		float size = getTextSize();
		while (size > MIN_TEXT_SIZE_PX && paint.measureText(getText().toString()) > width) {
			size -= 1f;
			paint.setTextSize(size);
		}
		if (size != getTextSize()) {
			setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		}
	}
}
