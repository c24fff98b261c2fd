/*
 * Stand-in for the Facebook SDK's LikeView: a plain Like button with a line of text under it. A tap
 * toggles the local user's like of the object.
 */
package com.facebook.share.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class LikeView extends LinearLayout {

	public enum ObjectType {
		UNKNOWN, OPEN_GRAPH, PAGE
	}

	public enum AuxiliaryViewPosition {
		BOTTOM, INLINE, TOP
	}

	private final TextView button;
	private final TextView auxiliary;
	private String objectId;
	private boolean liked;

	public LikeView(Context context) {
		super(context);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);
		button = new TextView(context);
		button.setBackgroundColor(Color.rgb(66, 103, 178));
		button.setTextColor(Color.WHITE);
		button.setPadding(24, 8, 24, 8);
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				liked = !liked;
				update();
			}
		});
		auxiliary = new TextView(context);
		addView(button, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		addView(auxiliary, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		update();
	}

	/**
	 * objectType is ignored here; the SDK uses it to look up the liked object.
	 */
	public void setObjectIdAndType(String objectId, ObjectType objectType) {
		this.objectId = objectId;
		update();
	}

	public void setAuxiliaryViewPosition(AuxiliaryViewPosition position) {
		removeView(auxiliary);
		// INLINE goes below the button, like BOTTOM, in this stub; the SDK lays INLINE out beside
		// the button.
		addView(auxiliary, position == AuxiliaryViewPosition.TOP ? 0 : 1,
				new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	public void setForegroundColor(int color) {
		auxiliary.setTextColor(color);
	}

	private void update() {
		button.setText(liked ? "Liked" : "Like");
		auxiliary.setText(liked ? "You like this page." : "Be the first of your friends to like this page.");
		setContentDescription("Like " + objectId);
	}
}
