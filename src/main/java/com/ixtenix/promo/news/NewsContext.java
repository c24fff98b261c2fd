package com.ixtenix.promo.news;

/**
 * One parsed news config with its prepared creatives, and what happened to it so far: the last
 * creative shown and whether one was tapped since the news opened.
 */
public class NewsContext {

    private final NewsData data;
    private final NewsPreparer preparer;
    /**
     * Null until a page was shown, so the rotation starts at the first creative.
     */
    private NewsCreativeHandler lastShownCreativeHandler;
    /**
     * Reset by each open and set by a tap; shouldCloseOnPause reads it.
     */
    private boolean clickedSinceOpen;

    public NewsContext(NewsData data, NewsPreparer preparer) {
        this.data = data;
        this.preparer = preparer;
    }

    public NewsData getData() {
        return data;
    }

    public NewsPreparer getPreparer() {
        return preparer;
    }

    public NewsCreativeHandler getLastShownCreativeHandler() {
        return lastShownCreativeHandler;
    }

    public void setLastShownCreativeHandler(NewsCreativeHandler lastShownCreativeHandler) {
        this.lastShownCreativeHandler = lastShownCreativeHandler;
    }

    public boolean isClickedSinceOpen() {
        return clickedSinceOpen;
    }

    public void setClickedSinceOpen(boolean clickedSinceOpen) {
        this.clickedSinceOpen = clickedSinceOpen;
    }
}
