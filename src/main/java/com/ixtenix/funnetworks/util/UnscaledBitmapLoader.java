package com.ixtenix.funnetworks.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/** Decodes images at their own pixel size, without scaling them to the screen density. */
public class UnscaledBitmapLoader {

	/** Null for null or undecodable data. */
	public static Bitmap decodeByteArray(byte[] data) {
		if (data == null) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Keeps the bitmap at the pixel size stored in the data.
		options.inScaled = false;
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}
}
