/*
 * Stand-in for Facebook Audience Network's MediaView (com.facebook.ads.MediaView): shows a native
 * ad's cover image.
 */
package com.facebook.ads;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.ImageView;

public class MediaView extends ImageView {

	public MediaView(Context context) {
		super(context);
		setScaleType(ScaleType.CENTER_CROP);
	}

	/** The stand-in's covers are local files. */
	public void setNativeAd(NativeAd nativeAd) {
		Uri cover = Uri.parse(nativeAd.getAdCoverImage().getUrl());
		// Other schemes leave the view empty; the SDK's view loads remote covers too.
		if ("file".equals(cover.getScheme())) {
			setImageBitmap(BitmapFactory.decodeFile(cover.getPath()));
		}
	}
}
