package com.ixtenix.promo.news.auto;

import com.ixtenix.promo.news.NewsManager;
import com.ixtenix.talkingfriends.event.CommonEvents;
import com.ixtenix.talkingfriends.event.EventBus;

/**
 * The news that the engine opens by itself: at most once per news session. Its config is
 * "autoNews" in the grid data.
 */
public class AutoNewsManager extends NewsManager {

    private boolean shownInSession;

    @Override
    protected String getConfigKey() {
        return "autoNews";
    }

    @Override
    public boolean isNewsReady() {
        // Once opened, the news stays not ready until onNewSession.
        return !shownInSession && super.isNewsReady();
    }

    /** The news opened: not ready again until a new session. */
    public void onNewsOpened() {
        shownInSession = true;
    }

    public void onNewSession() {
        // NEWS_READY fires only when the flag actually clears, since only then can readiness
        // change.
        if (shownInSession) {
            shownInSession = false;
            EventBus.getInstance().fireEvent(CommonEvents.NEWS_READY);
        }
    }
}
