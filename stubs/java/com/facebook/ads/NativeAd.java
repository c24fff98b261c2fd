/*
 * Stand-in for Facebook Audience Network's NativeAd (com.facebook.ads.NativeAd, 4.x API). loadAd
 * fills the ad from the stand-in's own data (a numbered sample offer whose icon and cover are small
 * PNG files in the app's cache folder) and reports through the AdListener on the main thread.
 * registerViewForInteraction logs an impression and reports taps on the given views as clicks.
 */
package com.facebook.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class NativeAd implements Ad {

	/** A native ad's image: where it is and its size. */
	public static class Image {
		private final String url;
		private final int width;
		private final int height;

		public Image(String url, int width, int height) {
			this.url = url;
			this.width = width;
			this.height = height;
		}

		public String getUrl() {
			return url;
		}

		public int getWidth() {
			return width;
		}

		public int getHeight() {
			return height;
		}
	}

	private static final AtomicInteger served = new AtomicInteger();

	private final Context context;
	private final String placementId;
	private AdListener listener;
	private String id;
	private Image icon;
	private Image cover;

	public NativeAd(Context context, String placementId) {
		this.context = context.getApplicationContext();
		this.placementId = placementId;
	}

	@Override
	public String getPlacementId() {
		return placementId;
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	/**
	 * Audience Network fetches the ad from its servers. This stub makes no request: it fills the
	 * ad itself after a main-thread post, and answers NO_FILL only for a null or empty placement
	 * id.
	 */
	public void loadAd() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (placementId == null || placementId.length() == 0) {
					if (listener != null) {
						listener.onError(NativeAd.this, AdError.NO_FILL);
					}
					return;
				}
				try {
					int n = served.incrementAndGet();
					id = placementId + "_" + n;
					icon = new Image(writeImage("icon", 64, 64, 0xFF3B5998), 64, 64);
					cover = new Image(writeImage("cover", 240, 126, 0xFF8B9DC3), 240, 126);
				} catch (IOException e) {
					if (listener != null) {
						listener.onError(NativeAd.this, new AdError(2001, e.getMessage()));
					}
					return;
				}
				if (listener != null) {
					listener.onAdLoaded(NativeAd.this);
				}
			}
		});
	}

	private String writeImage(String kind, int width, int height, int color) throws IOException {
		File file = new File(context.getCacheDir(), "nativead_" + id + "_" + kind + ".png");
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		FileOutputStream out = new FileOutputStream(file);
		try {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}
		return "file://" + file.getAbsolutePath();
	}

	public String getId() {
		return id;
	}

	/**
	 * Title, body and call to action are fixed sample texts, not advertiser text.
	 */
	public String getAdTitle() {
		return id == null ? null : "Sample offer " + id.substring(id.lastIndexOf('_') + 1);
	}

	public String getAdBody() {
		return id == null ? null : "A sample native ad for the game wall.";
	}

	public String getAdCallToAction() {
		return id == null ? null : "Install";
	}

	public Image getAdIcon() {
		return icon;
	}

	public Image getAdCoverImage() {
		return cover;
	}

	public void registerViewForInteraction(View view, List<View> clickableViews) {
		for (View clickable : clickableViews) {
			clickable.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onAdClicked(NativeAd.this);
					}
				}
			});
		}
		// The impression is reported right at registration. The real SDK logs it only once the ad
		// view is shown on screen.
		if (listener != null) {
			listener.onLoggingImpression(this);
		}
	}
}
