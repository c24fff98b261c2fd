package com.ixtenix.funnetworks.news;

import android.app.Activity;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.ixtenix.funnetworks.R;
import com.ixtenix.funnetworks.ui.AbstractSoftViewHelper;
import com.ixtenix.funnetworks.ui.SoftViewHandler;
import com.ixtenix.funnetworks.ui.event.ButtonOnActionTouchListener;
import com.ixtenix.funnetworks.util.ActionUtils;
import com.ixtenix.funnetworks.util.Log;
import com.ixtenix.funnetworks.util.RESTClient;
import com.ixtenix.funnetworks.util.Util;

import java.io.File;

/**
 * The full-screen news as a soft view. SoftNewsManager has it preload either the HTML page (an
 * extracted zip on the disk or a remote page) or the news video; once preloaded it can be shown,
 * once per session (NewsState). Showing it marks the news as shown in the "prefs" preferences and
 * tells the reporting client the time. A tap on the news opens its link; the close button and
 * back close it.
 */
public class SoftHTMLNewsViewHelper extends AbstractSoftViewHelper {
	private static final String TAG = SoftHTMLNewsViewHelper.class.getName();

	private final Activity activity;
	private NewsState state;
	private NewsLoadedCallback callback;
	/**
	 * loading and preloaded together gate both preload methods: a new preload is refused while
	 * either is true.
	 */
	private boolean loading;
	private boolean preloaded;

	private WebView webView;
	private File videoFile;
	private String impUrl;
	private String targetUrl;
	private VideoView videoView;

	public SoftHTMLNewsViewHelper(Activity activity) {
		this.activity = activity;
	}

	public void setNewsState(NewsState state) {
		this.state = state;
	}

	public boolean isPreloaded() {
		return preloaded;
	}

	/** Starts loading the page; false when a news is loading or waiting to be shown already. */
	public boolean preloadHtml(String appId, String url, NewsLoadedCallback callback) {
		if (loading || preloaded) {
			return false;
		}
		this.callback = callback;
		loading = true;
		videoFile = null;
		webView = new WebView(activity);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setAllowFileAccess(true);
		webView.setWebViewClient(new NewsWebViewClient());
		Log.d(TAG, "preloading news " + appId + " " + url);
		webView.loadUrl(url);
		if (url.startsWith("file://")) {
			// the page comes from the extracted zip, it is on the disk already
			loadingDone(true);
		}
		return true;
	}

	/** Downloads the video in the background; false when a news is loading or waiting already. */
	public boolean preloadVideo(String appId, final String videoUrl, String impUrl, String targetUrl,
			NewsLoadedCallback callback) {
		if (loading || preloaded) {
			return false;
		}
		this.callback = callback;
		this.impUrl = impUrl;
		this.targetUrl = targetUrl;
		loading = true;
		webView = null;
		File folder = new File(Util.getExternalFilesDir(activity), "news");
		folder.mkdirs();
		// The name comes from the URL's hash, so the same URL maps to the same file and a video
		// fetched before is reused without downloading.
		final File file = new File(folder, "video" + Math.abs(videoUrl.hashCode()) + ".mp4");
		Log.d(TAG, "preloading video news " + appId + " " + videoUrl);
		new Thread() {
			public void run() {
				// Reads as file.exists() || (fetch == 200 && file.exists()), since && binds
				// tighter: an existing file skips the fetch, and a fetch counts only when it
				// answers 200 and leaves the file on disk.
				final boolean ok = file.exists() || SoftNewsManager.fetch(videoUrl, file) == 200 && file.exists();
				// Results are applied on the UI thread, the thread the WebView callbacks also use,
				// so loadingDone never runs concurrently.
				activity.runOnUiThread(new Runnable() {
					public void run() {
						videoFile = ok ? file : null;
						loadingDone(ok);
					}
				});
			}
		}.start();
		return true;
	}

	private void loadingDone(boolean ok) {
		// Only the first result of a preload counts: e.g. onReceivedError followed by
		// onPageFinished leaves preloaded false.
		if (!loading) {
			return;
		}
		loading = false;
		preloaded = ok;
		Log.d(TAG, "news preloaded: " + ok);
		if (callback != null) {
			callback.loadingFinished(this, ok);
		}
	}

	public void onResume() {
		if (webView != null) {
			webView.onResume();
		}
		// The video restarts only while the news is on screen; onPause pauses it whether shown or
		// not.
		if (videoView != null && isShown()) {
			videoView.start();
		}
	}

	public void onPause() {
		if (webView != null) {
			webView.onPause();
		}
		if (videoView != null) {
			videoView.pause();
		}
	}

	@Override
	protected boolean canShowInternal() {
		// With no NewsState there is no once-per-session limit.
		return preloaded && (state == null || state.canShow());
	}

	@Override
	protected void showInternal() {
		ViewGroup container = SoftViewHandler.getContainer(activity);
		View view = activity.getLayoutInflater().inflate(R.layout.soft_web_view, container, false);
		ViewGroup content = (ViewGroup) view.findViewById(R.id.softWebViewContent);
		if (webView != null) {
			content.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		} else {
			videoView = new VideoView(activity);
			content.addView(videoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			// videoFile is set here, because preloaded is true for a video news only after a
			// successful download stored the file.
			videoView.setVideoPath(videoFile.getAbsolutePath());
			videoView.setOnTouchListener(new ButtonOnActionTouchListener() {
				@Override
				public void onRelease(View v, MotionEvent event) {
					super.onRelease(v, event);
					openLink(targetUrl);
				}
			});
			videoView.start();
			// The impression URL is requested only for a video news, on its own thread so the UI
			// does not wait.
			sendImpression();
		}
		view.findViewById(R.id.softWebViewClose).setOnTouchListener(new ButtonOnActionTouchListener() {
			@Override
			public void onRelease(View v, MotionEvent event) {
				super.onRelease(v, event);
				hide();
			}
		});
		container.addView(view);
		container.setVisibility(View.VISIBLE);

		if (state != null) {
			state.setShown();
		}
		// Both the session state and the "prefs" flag are set, so the shown mark outlives the
		// session.
		activity.getSharedPreferences("prefs", 0).edit().putBoolean("shown", true).commit();
		if (activity instanceof SoftNewsManager.NewsReportingClient) {
			SoftNewsManager.NewsReportingClient client = (SoftNewsManager.NewsReportingClient) activity;
			client.setNewsShownTime(System.currentTimeMillis());
			client.getReport().logEvent("imp");
		}
	}

	private void sendImpression() {
		if (impUrl == null) {
			return;
		}
		final String url = impUrl;
		new Thread() {
			public void run() {
				try {
					RESTClient.getString(url);
				} catch (Exception e) {
					Log.w(TAG, "impression not sent: " + e);
				}
			}
		}.start();
	}

	private void openLink(String url) {
		if (url != null) {
			if (activity instanceof SoftNewsManager.NewsReportingClient) {
				((SoftNewsManager.NewsReportingClient) activity).getReport().logEvent("click");
			}
			ActionUtils.openByUri(activity, Uri.parse(url));
		}
		hide();
	}

	@Override
	protected void hideInternal() {
		ViewGroup container = SoftViewHandler.getContainer(activity);
		container.removeAllViews();
		container.setVisibility(View.GONE);
		if (videoView != null) {
			videoView.stopPlayback();
			videoView = null;
		}
		if (webView != null) {
			// The page is emptied before the reference is dropped.
			webView.loadData("", "text/html", "utf-8");
			webView = null;
		}
		// Clearing preloaded lets the next preload start and keeps this news from showing again.
		preloaded = false;
		SoftViewHandler.softViewHidden(activity, this);
	}

	@Override
	protected void cancelInternal() {
		if (activity instanceof SoftNewsManager.NewsReportingClient) {
			((SoftNewsManager.NewsReportingClient) activity).getReport().logEvent("close");
		}
	}

	@Override
	protected boolean onBackPressedInternal() {
		// Back counts as the user's cancel: "close" is logged, then the view hides, and true tells
		// the caller the press was used.
		cancel();
		return true;
	}

	private class NewsWebViewClient extends WebViewClient {
		@Override
		public void onPageFinished(WebView view, String url) {
			loadingDone(true);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			Log.w(TAG, "news page failed: " + description);
			loadingDone(false);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Before the news is shown, navigation stays inside the WebView so the preload can
			// follow redirects; once shown, any navigation counts as a tap on the news and is
			// opened outside.
			if (!isShown()) {
				return false;
			}
			openLink(url);
			return true;
		}
	}
}
