package com.ixtenix.funnetworks.o7interstitial;

import android.app.Activity;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.ixtenix.engine.ads.EngineAdManager;
import com.ixtenix.funnetworks.FunNetworks;
import com.ixtenix.funnetworks.R;
import com.ixtenix.funnetworks.news.SoftNewsManager;
import com.ixtenix.funnetworks.ui.AbstractSoftViewHelper;
import com.ixtenix.funnetworks.ui.SoftViewHandler;
import com.ixtenix.funnetworks.ui.event.ButtonOnActionTouchListener;
import com.ixtenix.funnetworks.util.ActionUtils;
import com.ixtenix.funnetworks.util.Log;
import com.ixtenix.funnetworks.util.Util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;

import org.json.JSONArray;
import org.json.JSONObject;
import org.springframework.util.FileCopyUtils;

/**
 * The house interstitial: a full-screen page that promotes one of the house's apps. The grid's
 * "o7Interstitials" list (in the "prefs" preferences) names the candidates, each {"id": the id
 * the engine knows, "appId": the app's package}. The first one whose app is not installed has its
 * page fetched from urlPrefix + id + ".html?channelId=" + channelId; once the page is stored the
 * engine is told it is ready. While a full-screen news is pending the house interstitial steps
 * aside. Opened as a soft view it shows the page; a tap on the page opens its link (the store).
 */
public class O7InterstitialManager extends AbstractSoftViewHelper {
	private static final String TAG = O7InterstitialManager.class.getName();

	/**
	 * Shared by all instances. While it is null, a news never holds back the house interstitial.
	 */
	private static SoftNewsManager newsManager;

	private final Activity activity;
	private String readyId;
	private String readyPackage;
	private String pageUrl;
	private File pageFile;
	private WebView webView;

	public O7InterstitialManager(Activity activity) {
		this.activity = activity;
	}

	public static void setNewsManager(SoftNewsManager manager) {
		newsManager = manager;
	}

	/** Fetches the page of the first candidate in the background; the engine hears the result. */
	public void preloadInterstitialAsync(final String urlPrefix, final String channelId) {
		// Must run on the UI thread. readyId is cleared first, so canShow stays false until a new
		// page is stored, even when nothing is fetched.
		Util.ensureUiThread();
		readyId = null;
		final JSONObject candidate = findCandidate();
		// The engine is told not ready, with the candidate's id when there is one.
		if (candidate == null || urlPrefix == null
				|| (newsManager != null && newsManager.newsPending(false, true, false, true))) {
			Log.d(TAG, "no house interstitial to preload");
			EngineAdManager.setO7InterstitialAdReady(candidate == null ? null : candidate.optString("id"), null, false);
			return;
		}
		final String id = candidate.optString("id");
		final String packageName = candidate.optString("appId");
		// Only channelId is encoded. E.g. prefix "p/", id "a1" and channel "x y" give
		// "p/a1.html?channelId=x%20y" before replaceApps2Maybe.
		final String url = FunNetworks.replaceApps2Maybe(urlPrefix + id + ".html?channelId=" + Uri.encode(channelId),
				FunNetworks.getUseApps2(activity));
		File folder = new File(Util.getExternalFilesDir(activity), "o7interstitial");
		folder.mkdirs();
		final File file = new File(folder, "page.html");
		new Thread() {
			public void run() {
				// One file serves every preload. Deleting it first keeps an old page from passing
				// the exists check when the fetch fails.
				file.delete();
				final boolean ok = SoftNewsManager.fetch(url, file) == 200 && file.exists();
				activity.runOnUiThread(new Runnable() {
					public void run() {
						// On failure the fields keep the old page, but readyId stays null, so it
						// is not shown.
						if (ok) {
							readyId = id;
							readyPackage = packageName;
							pageUrl = url;
							pageFile = file;
						}
						Log.d(TAG, "house interstitial " + id + " ready: " + ok);
						EngineAdManager.setO7InterstitialAdReady(id, ok ? packageName : null, ok);
					}
				});
			}
		}.start();
	}

	private JSONObject findCandidate() {
		String list = activity.getSharedPreferences("prefs", 0).getString("o7Interstitials", null);
		if (list == null) {
			return null;
		}
		try {
			JSONArray candidates = new JSONArray(list);
			for (int i = 0; i < candidates.length(); i++) {
				JSONObject candidate = candidates.getJSONObject(i);
				// The first entry with an id whose app is missing wins, so list order is priority.
				if (candidate.has("id") && !Util.isAppInstalled(activity, candidate.optString("appId"))) {
					return candidate;
				}
			}
		} catch (Exception e) {
			// A bad entry ends the search; later entries are not tried.
			Log.w(TAG, "bad o7Interstitials: " + e);
		}
		return null;
	}

	@Override
	protected boolean canShowInternal() {
		// The stored page may be gone from external storage, so its existence is checked again.
		return readyId != null && pageFile != null && pageFile.exists();
	}

	@Override
	protected void showInternal() {
		String html;
		try {
			Reader in = new BufferedReader(new InputStreamReader(new FileInputStream(pageFile), "UTF-8"));
			// copyToString reads the whole page as UTF-8 and closes the reader.
			html = FileCopyUtils.copyToString(in);
		} catch (Exception e) {
			Log.w(TAG, "house interstitial page unreadable: " + e);
			// show already set shown, so hide undoes it and tells SoftViewHandler.
			hide();
			return;
		}
		ViewGroup container = SoftViewHandler.getContainer(activity);
		View view = activity.getLayoutInflater().inflate(R.layout.soft_web_view, container, false);
		webView = new WebView(activity);
		webView.getSettings().setJavaScriptEnabled(true);
		// Every link on the page opens outside the app and closes the interstitial.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				ActionUtils.openByUri(activity, Uri.parse(url));
				hide();
				return true;
			}
		});
		// relative links and images of the page resolve against the page's own address
		webView.loadDataWithBaseURL(pageUrl, html, "text/html", "utf-8", null);
		((ViewGroup) view.findViewById(R.id.softWebViewContent)).addView(webView, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		view.findViewById(R.id.softWebViewClose).setOnTouchListener(new ButtonOnActionTouchListener() {
			@Override
			public void onRelease(View v, MotionEvent event) {
				super.onRelease(v, event);
				hide();
			}
		});
		container.addView(view);
		container.setVisibility(View.VISIBLE);
		Log.d(TAG, "house interstitial shown: " + readyId + " " + readyPackage);
		// one page, one showing
		readyId = null;
	}

	@Override
	protected void hideInternal() {
		ViewGroup container = SoftViewHandler.getContainer(activity);
		container.removeAllViews();
		container.setVisibility(View.GONE);
		// readyId was cleared when shown, so nothing more is needed before the next preload.
		webView = null;
		SoftViewHandler.softViewHidden(activity, this);
	}

	@Override
	protected void cancelInternal() {
		Log.d(TAG, "house interstitial closed");
	}

	@Override
	protected boolean onBackPressedInternal() {
		cancel();
		return true;
	}
}
