package com.ixtenix.funnetworks.ui;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ixtenix.engine.EngineHelper;
import com.ixtenix.funnetworks.R;
import com.ixtenix.funnetworks.news.NewsLoadedCallback;
import com.ixtenix.funnetworks.news.SoftHTMLNewsViewHelper;
import com.ixtenix.funnetworks.news.SoftNewsManager;
import com.ixtenix.funnetworks.o7interstitial.O7InterstitialManager;
import com.ixtenix.funnetworks.util.Logger;

/**
 * Opens the soft views over the engine by id, one at a time, and gives the back press to the one
 * that is open. While a soft view is open the engine is soft-paused. It also shows the full-screen
 * news as soon as it is preloaded and pending.
 */
public class SoftViewHandler {
	private static final String TAG = SoftViewHandler.class.getSimpleName();

	/**
	 * The soft view ids are negative constants; any other id is turned down by
	 * checkAndOpenSoftView.
	 */
	public static final int SOFT_VIEW_NEWS = -6;
	/** The house interstitial, as EngineAdManager.OpenO7InterstitialAd opens it. */
	public static final int SOFT_VIEW_O7_INTERSTITIAL = -7;
	public static final int SOFT_VIEW_VIDEO_GALLERY = -8;
	public static final int SOFT_VIEW_RATE_THIS_APP = -9;

	private final EngineHelper main;
	private final O7InterstitialManager interstitialManager;
	private final VideoSharingGalleryView videoGallery;
	private final RateThisAppSoftView rateThisApp;
	private SoftHTMLNewsViewHelper newsViewHelper;
	private AbstractSoftViewHelper openView;

	public SoftViewHandler(EngineHelper main) {
		this.main = main;
		interstitialManager = new O7InterstitialManager(main);
		videoGallery = new VideoSharingGalleryView(main);
		rateThisApp = new RateThisAppSoftView(main);
		final SoftNewsManager newsManager = main.getSoftNewsManager();
		if (newsManager != null) {
			newsManager.setNewsLoadedCallback(new NewsLoadedCallback() {
				@Override
				public void loadingStarted() {
					Logger.debug(TAG, "news loading started");
				}

				@Override
				public void loadingFinished(SoftHTMLNewsViewHelper helper, boolean preloaded) {
					newsViewHelper = helper;
					// A news that loaded by itself opens only when it was preloaded, no soft view
					// is open and the manager still has news pending. In every case the helper is
					// kept for a later SOFT_VIEW_NEWS request.
					if (preloaded && openView == null && newsManager.newsPending(false)) {
						checkAndOpenSoftView(SOFT_VIEW_NEWS);
					}
				}
			});
		}
	}

	public O7InterstitialManager getInterstitialManager() {
		return interstitialManager;
	}

	public VideoSharingGalleryView getVideoGallery() {
		return videoGallery;
	}

	/** Opens the soft view with the id; null when another one is open or this one can't show. */
	public AbstractSoftViewHelper checkAndOpenSoftView(int id) {
		// A view left in openView that is no longer shown does not block a new one.
		if (openView != null && openView.isShown()) {
			Logger.debug(TAG, "soft view " + id + " not opened, another one is open");
			return null;
		}
		AbstractSoftViewHelper view;
		switch (id) {
			case SOFT_VIEW_NEWS:
				view = newsViewHelper;
				break;
			case SOFT_VIEW_O7_INTERSTITIAL:
				view = interstitialManager;
				break;
			case SOFT_VIEW_VIDEO_GALLERY:
				view = videoGallery;
				break;
			case SOFT_VIEW_RATE_THIS_APP:
				view = rateThisApp;
				break;
			default:
				view = null;
		}
		// Unknown ids, and news that has not loaded yet, arrive here with a null view.
		if (view == null || !view.canShow()) {
			Logger.debug(TAG, "soft view " + id + " can't be shown");
			return null;
		}
		// openView is set before show() so that a view hiding itself inside show() is still the
		// open one and resumes the engine.
		openView = view;
		main.pause();
		view.show();
		// When the view already hid itself inside show(), openView is already null and this call
		// does nothing, so the engine is resumed only once.
		if (!view.isShown()) {
			onSoftViewHidden(view);
			return null;
		}
		return view;
	}

	/** True when an open soft view used the back press. */
	public boolean onBackPressed() {
		return openView != null && openView.onBackPressed();
	}

	private void onSoftViewHidden(AbstractSoftViewHelper view) {
		// Only the open view resumes the engine; a hide from any other view is ignored.
		if (openView == view) {
			openView = null;
			main.resume();
		}
	}

	/** Each soft view calls this from its hide, so the engine runs again. */
	public static void softViewHidden(Activity activity, AbstractSoftViewHelper view) {
		// An activity that is not an EngineHelper, or has no handler yet, is skipped.
		if (activity instanceof EngineHelper && ((EngineHelper) activity).getSoftViewHandler() != null) {
			((EngineHelper) activity).getSoftViewHandler().onSoftViewHidden(view);
		}
	}

	/** The full-screen layer over the activity that holds the open soft view. */
	public static ViewGroup getContainer(Activity activity) {
		// The layer is made on first use and found by id after that, so all soft views share one
		// container. It starts GONE.
		ViewGroup container = (ViewGroup) activity.findViewById(R.id.softViewContainer);
		if (container == null) {
			container = new FrameLayout(activity);
			container.setId(R.id.softViewContainer);
			container.setVisibility(View.GONE);
			activity.addContentView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}
		// Raised on every call so it stays above content added after it.
		container.bringToFront();
		return container;
	}
}
