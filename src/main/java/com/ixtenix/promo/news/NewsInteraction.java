package com.ixtenix.promo.news;

import android.app.Activity;
import android.net.Uri;

import com.ixtenix.funnetworks.util.ActionUtils;
import com.ixtenix.funnetworks.util.Logger;

import java.util.List;

/**
 * What the user does with an open news: opening, paging, tapping a creative (opens its target)
 * and closing; each is reported. The pages rotate across opens: a news opens at the creative
 * after the one last shown.
 */
public abstract class NewsInteraction {

    private static final String TAG = "NewsInteraction";

    protected NewsManager newsManager;
    protected NewsEventReporter newsEventReporter;
    protected boolean nonClassicEnabled;

    public void setNewsManager(NewsManager newsManager) {
        this.newsManager = newsManager;
    }

    public NewsManager getNewsManager() {
        return newsManager;
    }

    public void setNewsEventReporter(NewsEventReporter newsEventReporter) {
        this.newsEventReporter = newsEventReporter;
    }

    /** Non-classic: the pager is scaled down and a tap outside it closes it. */
    public boolean isNonClassicEnabled() {
        return nonClassicEnabled;
    }

    /** The placement the news is open on, for the reports; null when there is none. */
    protected String getPlacementId() {
        // Subclasses that show on a placement return it here.
        return null;
    }

    public void opened(NewsContext newsContext) {
        // The tap flag is reset first, so only taps after this open count for shouldCloseOnPause.
        newsContext.setClickedSinceOpen(false);
        newsContext.getPreparer().prepareOnOpen();
        newsEventReporter.opened(newsContext, getPlacementId());
    }

    public void closed(NewsContext newsContext) {
        newsEventReporter.closed(newsContext, getPlacementId());
    }

    public void shown(NewsContext newsContext, NewsCreativeHandler handler) {
        // Stored before preparing and reporting, so the next open rotates on from this page.
        newsContext.setLastShownCreativeHandler(handler);
        newsContext.getPreparer().prepare(handler);
        newsEventReporter.shown(newsContext, handler, getPlacementId());
    }

    /** Opens the creative's target, if it has one. */
    public void clicked(NewsContext newsContext, NewsCreativeHandler handler, Activity activity) {
        newsEventReporter.clicked(newsContext, handler, getPlacementId());
        // Set even when the creative has no target, so shouldCloseOnPause can still close the
        // news.
        newsContext.setClickedSinceOpen(true);
        String url = handler.getNewsCreativeData().getClickUrl();
        if (url == null || url.isEmpty()) {
            Logger.debug(TAG, "Creative " + handler + " has no target");
            return;
        }
        ActionUtils.openByUri(activity, Uri.parse(url));
    }

    public void textureLoadFailed(NewsContext newsContext, NewsCreativeHandler handler, boolean overlay) {
        newsEventReporter.textureLoadFailed(newsContext, handler, overlay, getPlacementId());
    }

    /** The creative after the one last shown, or the first one. */
    public NewsCreativeHandler getUpcomingCreativeHandler(NewsContext newsContext) {
        List<NewsCreativeHandler> handlers = newsContext.getPreparer().getCreativeHandlers();
        // indexOf gives -1 when nothing was shown, or when the last one isn't in the list, so (-1
        // + 1) % n picks the first. With 3 creatives and the last at index 2, (2 + 1) % 3 gives 0.
        int last = handlers.indexOf(newsContext.getLastShownCreativeHandler());
        return handlers.get((last + 1) % handlers.size());
    }

    /** A tapped creative took the user away: the news closes if its config says so. */
    public boolean shouldCloseOnPause(NewsContext newsContext) {
        return newsContext.isClickedSinceOpen() && newsContext.getData().isShouldCloseOnClick();
    }
}
