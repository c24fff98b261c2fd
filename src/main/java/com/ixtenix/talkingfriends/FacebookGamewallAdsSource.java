package com.ixtenix.talkingfriends;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.ixtenix.funnetworks.util.Log;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Facebook native ads for the game wall's offer tiles. requestNewAds loads a batch of ads for the
 * placement; when every ad of the batch has answered, the listener hears onAdsLoaded (some
 * loaded; getAds() gives them) or onAdsFailed (none did). A new batch replaces the last one; the
 * answers of an older batch are ignored. Called on the UI thread.
 */
public class FacebookGamewallAdsSource {

	private static final String TAG = "FacebookGamewallAdsSource";

	private final Context context;
	private final String placementId;
	private FacebookGamewallListener listener;
	private List<NativeAd> ads = new ArrayList<NativeAd>();
	/**
	 * This is the number of the newest batch; finish drops answers carrying any other number.
	 */
	private int batch;

	public FacebookGamewallAdsSource(Context context, String placementId) {
		this.context = context;
		this.placementId = placementId;
	}

	public void setFacebookGamewallListener(FacebookGamewallListener listener) {
		this.listener = listener;
	}

	/** The ads of the last finished batch. */
	public synchronized Collection<NativeAd> getAds() {
		return new ArrayList<NativeAd>(ads);
	}

	public void requestNewAds(Context context, final int count) {
		// The batch is counted first, so a batch still loading goes stale even when count is 0.
		final int thisBatch = ++batch;
		if (count <= 0) {
			// When no ads are asked, the listener hears onAdsFailed("no ads requested") at once.
			finish(thisBatch, new ArrayList<NativeAd>(), "no ads requested");
			return;
		}
		final List<NativeAd> loaded = new ArrayList<NativeAd>();
		// One-element arrays let the anonymous listeners share and change the count and last error
		// of this batch.
		final int[] answered = {0};
		final String[] lastError = {null};
		for (int i = 0; i < count; i++) {
			// A null context falls back to the one given at construction.
			NativeAd ad = new NativeAd(context != null ? context : this.context, placementId);
			ad.setAdListener(new AdListener() {
				@Override
				public void onError(Ad ad, AdError adError) {
					lastError[0] = adError.getErrorMessage();
					answer();
				}

				@Override
				public void onAdLoaded(Ad ad) {
					loaded.add((NativeAd) ad);
					answer();
				}

				private void answer() {
					// The batch finishes on the count-th answer, loaded or failed. With count 3,
					// two loads and one error, onAdsLoaded reports the two ads. An ad that never
					// answers keeps its batch from finishing.
					if (++answered[0] == count) {
						finish(thisBatch, loaded, lastError[0]);
					}
				}

				@Override
				public void onAdClicked(Ad ad) {
					Log.d(TAG, "ad clicked " + ad.getPlacementId());
				}

				@Override
				public void onLoggingImpression(Ad ad) {
					Log.d(TAG, "ad impression " + ad.getPlacementId());
				}
			});
			ad.loadAd();
		}
	}

	private void finish(int finishedBatch, List<NativeAd> loaded, String error) {
		// A newer batch was started, so this batch's result is ignored.
		if (finishedBatch != batch) {
			return;
		}
		if (loaded.isEmpty()) {
			if (listener != null) {
				listener.onAdsFailed(error);
			}
			return;
		}
		// Only the swap is locked; getAds copies under the same lock.
		synchronized (this) {
			ads = loaded;
		}
		if (listener != null) {
			listener.onAdsLoaded();
		}
	}

	/** Downloads an image; blocks, so call it off the UI thread. Null when it can't be had. */
	public static Drawable loadImageFromWeb(String url) {
		if (url == null) {
			return null;
		}
		try {
			InputStream in = new URL(url).openStream();
			try {
				return Drawable.createFromStream(in, url);
			} finally {
				// The stream is closed even when decoding throws. Any failure, a bad URL included,
				// ends in null.
				in.close();
			}
		} catch (Exception e) {
			Log.w(TAG, "image not loaded: " + url, e);
			return null;
		}
	}
}
