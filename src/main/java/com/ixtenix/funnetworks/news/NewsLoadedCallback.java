package com.ixtenix.funnetworks.news;

/**
 * Told when a full-screen news starts preloading and when the preload ends, so the host can show
 * the news once it is ready.
 */
public interface NewsLoadedCallback {
	/**
	 * For a page on the disk, loadingFinished can come before preloadHtml returns.
	 */
	void loadingStarted();

	/** The helper that holds the news; preloaded is false when the page or video could not load. */
	void loadingFinished(SoftHTMLNewsViewHelper helper, boolean preloaded);
}
