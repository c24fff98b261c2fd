/*
 * Stand-in for Facebook Audience Network's AdChoicesView (com.facebook.ads.AdChoicesView): the
 * small "AdChoices" mark shown on a native ad.
 */
package com.facebook.ads;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AdChoicesView extends LinearLayout {

	public AdChoicesView(Context context, NativeAd nativeAd, boolean expandable) {
		super(context);
		TextView mark = new TextView(context);
		// This is only a label; tapping it does nothing, unlike the SDK's mark, which opens the
		// AdChoices page.
		mark.setText(expandable ? "AdChoices" : "i");
		mark.setTextSize(10);
		mark.setTextColor(0xFF3B5998);
		addView(mark);
	}
}
