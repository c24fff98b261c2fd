/*
 * On open, runs the shared open handling, then marks the auto news as shown for this session.
 */
package com.ixtenix.promo.news.auto;

import com.ixtenix.promo.news.NewsContext;
import com.ixtenix.promo.news.NewsInteraction;

public class AutoNewsInteraction extends NewsInteraction {

    @Override
    public void opened(NewsContext newsContext) {
        super.opened(newsContext);
        ((AutoNewsManager) newsManager).onNewsOpened();
    }
}
