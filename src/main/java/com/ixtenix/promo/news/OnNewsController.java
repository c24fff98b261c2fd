package com.ixtenix.promo.news;

/** The owner of the news pager: learns when it closes and when a creative is tapped. */
public interface OnNewsController {

    /**
     * Called when the pager closes, with the manual flag.
     */
    void onNewsClosed(boolean manual);

    /**
     * Passes the interaction and news context with the tapped creative's handler.
     */
    void onNewsCreativeClicked(NewsInteraction interaction, NewsContext newsContext, NewsCreativeHandler newsCreativeHandler);
}
