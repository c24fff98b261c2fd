package com.ixtenix.promo.news.manual;

import com.ixtenix.promo.news.NewsContext;
import com.ixtenix.promo.news.NewsCreativeData;
import com.ixtenix.promo.news.NewsCreativeHandler;
import com.ixtenix.promo.news.NewsManager;
import com.ixtenix.talkingfriends.event.CommonEvents;
import com.ixtenix.talkingfriends.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

/**
 * The news the user opens from the engine's news button or on a placement. Its config is
 * "manualNews" in the grid data. When it is ready (or gone) the button is updated through
 * MANUAL_NEWS_BUTTON_READY, with the button of the creative the news would open at.
 */
public class ManualNewsManager extends NewsManager {

    /**
     * Cleared only in onNewsRemoved; a new config adds its handlers beside the old ones.
     */
    private final Map<NewsCreativeHandler, ManualNewsButtonHandler> buttonHandlers =
            new HashMap<NewsCreativeHandler, ManualNewsButtonHandler>();

    @Override
    protected String getConfigKey() {
        return "manualNews";
    }

    /**
     * The placements the news can open on now, as a JSON array of ids; "[]" while it isn't ready
     * or its config names no placements.
     */
    public String getPlacementsReadyStateString() {
        JSONArray ready = new JSONArray();
        NewsContext newsContext = getCurrentNewsContext();
        // Not ready gives "[]". For example, ready with ids ["shop","menu"] gives ["shop","menu"].
        if (isNewsReady()) {
            ManualNewsData data = (ManualNewsData) newsContext.getData();
            // Null ids mean the config named no placements.
            if (data.getPlacementIds() != null) {
                for (String id : data.getPlacementIds()) {
                    ready.put(id);
                }
            }
        }
        return ready.toString();
    }

    /** The same handler object for a creative each time, so the button changes only with it. */
    public ManualNewsButtonHandler getButtonHandler(NewsCreativeHandler creativeHandler) {
        if (creativeHandler == null) {
            return null;
        }
        ManualNewsButtonHandler handler = buttonHandlers.get(creativeHandler);
        if (handler == null) {
            handler = new ManualNewsButtonHandler(creativeHandler);
            buttonHandlers.put(creativeHandler, handler);
        }
        return handler;
    }

    @Override
    protected NewsCreativeHandler createCreativeHandler(NewsCreativeData creative) {
        // Adds the button image handler, which is null when the creative has no "btnImg".
        return new NewsCreativeHandler(creative, image(creative.getImageUrl()), image(creative.getOverlayImageUrl()),
                image(((ManualNewsCreativeData) creative).getButtonImageUrl()));
    }

    @Override
    protected void onNewsPrepared() {
        // NEWS_READY fires first. The button event follows, with null when the news isn't ready,
        // so the default button returns.
        super.onNewsPrepared();
        ManualNewsButtonHandler button = null;
        if (isNewsReady()) {
            NewsContext newsContext = getCurrentNewsContext();
            // The button shows the first creative's image.
            NewsCreativeHandler upcoming = newsContext.getPreparer().getCreativeHandlers().get(0);
            button = getButtonHandler(upcoming);
        }
        EventBus.getInstance().fireEvent(CommonEvents.MANUAL_NEWS_BUTTON_READY, button);
    }

    @Override
    protected void onNewsRemoved() {
        super.onNewsRemoved();
        // Emptied before the event, so the next config starts with new button handlers.
        buttonHandlers.clear();
        EventBus.getInstance().fireEvent(CommonEvents.MANUAL_NEWS_BUTTON_READY, null);
    }
}
