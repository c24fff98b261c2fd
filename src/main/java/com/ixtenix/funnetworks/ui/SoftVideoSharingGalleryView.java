/*
 * Shows a video gallery in one of two ways: by handing a redirect URL to an external opener, or by
 * loading local HTML into a WebView inflated into the given container. showInternal takes the
 * redirect from the forced URL, from VideoGallery or from the VG JSON file. URLs containing
 * o7internal are loaded in the WebView after that marker is removed. While the WebView is shown,
 * back presses return to the start page before closing, and a pause event closes it through the
 * subclass's hideImpl. hideInternal clears the container, restores the app's orientation and logs
 * how many play.html pages were opened.
 */
package com.ixtenix.funnetworks.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.ixtenix.funnetworks.Analytics;
import com.ixtenix.funnetworks.FunNetworks;
import com.ixtenix.funnetworks.R;
import com.ixtenix.funnetworks.VideoGallery;
import com.ixtenix.funnetworks.tracker.EventTracker;
import com.ixtenix.funnetworks.tracker.EventTrackerProvider;
import com.ixtenix.funnetworks.ui.event.ButtonOnActionTouchListener;
import com.ixtenix.funnetworks.util.ActionUtils;
import com.ixtenix.funnetworks.util.Log;
import com.ixtenix.funnetworks.util.NonObfuscatable;
import com.ixtenix.funnetworks.util.Util;
import com.ixtenix.talkingfriends.event.CommonEvents;
import com.ixtenix.talkingfriends.event.EventBus;
import com.ixtenix.talkingfriends.event.EventListener;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URLEncoder;
import java.util.Locale;

import org.springframework.util.FileCopyUtils;

public abstract class SoftVideoSharingGalleryView extends AbstractSoftViewHelper implements EventListener {

	public static final String TAG = SoftVideoSharingGalleryView.class.getName();

	/**
	 * Counts play.html navigations since the last showInternal; hideInternal turns it into a
	 * bucket.
	 */
	private int flurryVideosWatchedCounter = 0;
	/**
	 * When set, it replaces the stored redirect and makes a back press close the gallery directly.
	 */
	private String forcedRedirectUrl;
	private String redirectUrl; // if redirectUrl - enabled for a specific gallery use specific redirect url or use default url
	/**
	 * True only while onEvent is running hideImpl, so a subclass can tell a pause-driven close
	 * from others.
	 */
	private boolean closingOnPause = false;
	private final Activity main;
	private final EventBus eventBus;
    private String loadUrl;
	private ViewGroup container;
	/**
	 * Captured once at construction and used by hideInternal to lock the app back to its own
	 * orientation.
	 */
	private boolean landscapeApp;
    /**
     * Decides whether hideInternal logs a gallery-exit event.
     */
    private boolean openedInternally;

	private WebView webView;

	/**
	 * Request code passed when the redirect URL is opened externally.
	 */
	public static final int REQUEST_CODE_EXTERNAL_YOUTUBE = 70;
    public static final int REQUEST_CODE_EXTERNAL_VG3 = 193;

	public SoftVideoSharingGalleryView(Activity main, ViewGroup container, EventBus eventBus) {
		this.main = main;
		this.container = container;
		this.eventBus = eventBus;
		landscapeApp = main.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	public void play(String id) {
		play(id, null);
	}

	/**
	 * Does nothing until an internal gallery has created the WebView. query is appended raw: id
	 * "abc" with query "t=5" gives play.html?lc=en&v=abc&t=5 for an English locale.
	 */
	public void play(String id, String query) {
		if (webView == null) {
			return;
		}
		File base = new File(Util.getExternalFilesDir(main), "vghtml/extract");
		File index = new File(base, "play.html");

		webView.loadUrl("file://"
				+ index.getAbsolutePath() +
				"?lc=" + Locale.getDefault().getLanguage() +
		        "&v=" + id +
                (query != null ? "&" + query : "") +
				"");
	}

	public void setContainer(ViewGroup container) {
		this.container = container;
	}

	public void setForcedRedirectUrl(String forcedRedirectUrl) {
		this.forcedRedirectUrl = forcedRedirectUrl;
	}

	@Override
	protected void showInternal() {
		// Children in the container mean the gallery is already up, so a second call changes
		// nothing.
		if (container.getChildCount() > 0) {
			// already shown
			return;
		}

		flurryVideosWatchedCounter = 0;
		// Removed again in hideInternal.
		eventBus.addListener(CommonEvents.MAIN_ACTIVITY_ON_PAUSE_UNDER_SOFT_PAUSE, this);

		// check for redirect
		redirectUrl = forcedRedirectUrl == null ? VideoGallery.getVideoGalleryRedirectUrl(main) : forcedRedirectUrl;

		// Fallback to the VG file: an empty redirectUrl there is ignored, and any read or parse
		// exception leaves redirectUrl null, which selects the internal gallery.
		if (redirectUrl == null) {
			// no redirect, try to read it from a file
			File vgFile = VideoGallery.getVGFile(main);
			if (vgFile.exists()) {
				try {
					Reader in = new BufferedReader(new InputStreamReader(new FileInputStream(vgFile), "UTF-8"));
					String json = FileCopyUtils.copyToString(in);
					VGData vgData = Util.JSONStringToObj(json, VGData.class);
					if (vgData != null && vgData.redirectUrl != null && !vgData.redirectUrl.equals("")) {
						redirectUrl = vgData.redirectUrl;
					}
				} catch (Exception e) {
					// nothing to load redirect, cannot do anything.
					e.printStackTrace();
				}
			}
		}

		// A redirect without the o7internal marker leaves the app through ActionUtils, and no
		// WebView is created.
		if (redirectUrl != null && !redirectUrl.contains("o7internal")) {
			reportVGOpen(redirectUrl);
			// redirect, no internal html
			openedInternally = false;
			ActionUtils.openByUri(main, Uri.parse(redirectUrl), REQUEST_CODE_EXTERNAL_YOUTUBE);

		} else {
			// internal html gallery
			openedInternally = true;

			// "o7internal" might be part of our recommended gallery url
			if (redirectUrl != null) {
				redirectUrl = redirectUrl.replace("o7internal", "");
			}

			// Inflates through the dialog's inflater when the view is hosted in a dialog.
			if (getDialog() == null) {
				main.getLayoutInflater().inflate(R.layout.new_video_gallery, container);
			} else {
				getDialog().getLayoutInflater().inflate(R.layout.new_video_gallery, container);
			}
			// play and onBackPressedInternal depend on this WebView being set here.
			webView = (WebView) container.findViewById(R.id.videoGalleryWebView);
			webView.setWebChromeClient(new O7WebChromeClient());
			webView.setWebViewClient(new O7WebViewClient());
			webView.getSettings().setJavaScriptEnabled(true);
			// Lets gallery videos start playing without a user tap.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
				webView.getSettings().setMediaPlaybackRequiresUserGesture(false);

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				// the page comes from external storage, so its scripts get no file or cross-origin access
				webView.getSettings().setAllowFileAccessFromFileURLs(false);
				webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
			}

			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				// Lets the page load mixed http and https content in compatibility mode.
				webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
			}

			File base = new File(Util.getExternalFilesDir(main), "vghtml/extract");
			File index = new File(base, "index.html");

			// The device id is sent as uid or udid depending on FunNetworks.getUseUid().
			String indexString = "file://"
					+ index.getAbsolutePath() +
					"?lc=" + Locale.getDefault().getLanguage() +
					"&model=" + URLEncoder.encode(Build.MODEL) +
					"&sdk=" + Build.VERSION.SDK +
					"&os=" + URLEncoder.encode(Build.VERSION.RELEASE) +
					(FunNetworks.getUseUid() ? "&uid=" : "&udid=")  + FunNetworks.getUDID() +
					"";

			// Also the page that a back press returns to.
			loadUrl = redirectUrl != null ? redirectUrl : indexString;

			Log.d(TAG, loadUrl);
			reportVGOpen(loadUrl);
			webView.loadUrl(loadUrl);

			container.findViewById(R.id.closeVideoGalleryHtml)
					.setOnTouchListener(new ButtonOnActionTouchListener() {
						@Override
						public void onRelease(View v, MotionEvent event) {
							super.onRelease(v, event);
							SoftVideoSharingGalleryView.this.onBackPressedInternal();
						}
					});

			container.setVisibility(View.VISIBLE);
			// Orientation is unlocked while the gallery is shown; hideInternal locks it again.
			main.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

			Analytics.startTimedEvent("VideoGallery");

			// set "seen badge" action right away
			SharedPreferences p = main.getSharedPreferences("prefs", Context.MODE_PRIVATE);
			// Copies the latest badge timestamp into the shown timestamp, or an empty string if
			// none is stored.
			p.edit().putString("videoGalleryBadgeShownTimestamp",
					p.getString("videoGalleryBadgeTimestamp", "")
			).commit();
		}
	}

	@Override
	protected void hideInternal() {
		container.setVisibility(View.GONE);
		reportVGClose();
		eventBus.removeListener(CommonEvents.MAIN_ACTIVITY_ON_PAUSE_UNDER_SOFT_PAUSE, this);

		if (webView != null) {
			webView.loadData("", "text/html", "utf-8"); // try to stop audio
		}

		// Sensor-based orientations need API level 9; older devices get the fixed ones.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			main.setRequestedOrientation(!landscapeApp ?
					ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT :
					ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		} else {
			main.setRequestedOrientation(!landscapeApp ?
					ActivityInfo.SCREEN_ORIENTATION_PORTRAIT :
					ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}

		if (container.getChildCount() > 0) {
			container.removeAllViews();
		}

		// Buckets: 0 gives "0", 3 gives "1-5", 5 and 14 give "5-15", 49 gives "15-50", 50 or more
		// gives ">50".
		String flurryViewParam;
		if (flurryVideosWatchedCounter < 1) {
			flurryViewParam = "0";
		} else if (flurryVideosWatchedCounter < 5) {
			flurryViewParam = "1-5";
		} else if (flurryVideosWatchedCounter < 15) {
			flurryViewParam = "5-15";
		} else if (flurryVideosWatchedCounter < 50) {
			flurryViewParam = "15-50";
		} else {
			flurryViewParam = ">50";
		}
		Analytics.logEvent("VideoGallery", new Object[]{"views", flurryViewParam});
		Analytics.endTimedEvent("VideoGallery");
	}

	@Override
	protected boolean canShowInternal() {
		// The gallery is offered only when the device is online.
		return Util.isOnline(main);
	}

	@Override
	protected void cancelInternal() {
		// ignore
	}

	@Override
	protected boolean onBackPressedInternal() {
		if (forcedRedirectUrl != null) {
			hideImpl();
		} else if (webView != null
				&& webView.getUrl()!= null
				&& !webView.getUrl().contains("index.html")
                && !(redirectUrl != null && webView.getUrl().contains(redirectUrl.substring(redirectUrl.lastIndexOf("/", redirectUrl.length() - 2)+1)))) {
			webView.loadUrl(loadUrl);
		} else {
			hideImpl();
		}
		return true;
	}

	/**
	 * Hides the gallery on back press and on pause; subclasses decide how.
	 */
	protected abstract void hideImpl();

	public boolean isClosingOnPause() {
		return closingOnPause;
	}

	@Override
	public void onEvent(int type, Object data) {
		switch (type) {
			// The flag is set only around the hideImpl call.
			case CommonEvents.MAIN_ACTIVITY_ON_PAUSE_UNDER_SOFT_PAUSE:
				closingOnPause = true; // notify
				hideImpl(); // hide and stop it asap
				closingOnPause = false; // off
				break;
		}
	}

    /**
     * Logs only when the activity implements EventTrackerProvider and returns a tracker; the
     * video-gallery group is not in EventTracker's permanent list.
     */
    private void reportVGOpen(String url) {
        if (main instanceof EventTrackerProvider) {
            EventTracker et = ((EventTrackerProvider) main).getEventTracker();
            if (et != null) {
                et.logEvent("gallery-enter", "video-gallery",
                    "p2", url);
            }
        }
    }

    /**
     * An external redirect logs an enter but no exit.
     */
    private void reportVGClose() {
        if (openedInternally && main instanceof EventTrackerProvider) {
            EventTracker et = ((EventTrackerProvider) main).getEventTracker();
            if (et != null) {
                et.logEvent("gallery-exit", "video-gallery");
            }
        }
    }

	private class O7WebChromeClient extends WebChromeClient {
		@Override
		public View getVideoLoadingProgressView() {
			FrameLayout frameLayout = new FrameLayout(main);
			frameLayout.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			return frameLayout;
		}
	}

	private class O7WebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (url.startsWith("o7urlhttp://")) {
				String httpUrl = url.replace("o7urlhttp://", "http://");
				ActionUtils.openByUri(main, Uri.parse(httpUrl));
			} else {
				view.loadUrl(url);
				if (url.contains("play.html")) {
					flurryVideosWatchedCounter++;
				}
			}
			return true;
		}
	}

    /**
     * Read from the VG file in showInternal; only redirectUrl is used.
     */
    public static class VGData implements NonObfuscatable {
        public String redirectUrl;
    }
}
