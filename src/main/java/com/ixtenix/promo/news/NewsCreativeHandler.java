/*
 * Pairs a creative's data with up to three image handlers, fixed at construction, and answers
 * readiness over them. getImageHandlers collects the non-null ones, isDone asks every one of
 * those, and isBackgroundReady looks only at the background.
 */
package com.ixtenix.promo.news;

import com.ixtenix.promo.news.creative.image.PromoCreativeImageHandler;

import java.util.ArrayList;
import java.util.List;

/** One creative of a news with the handlers of its images (null where the creative has none). */
public class NewsCreativeHandler {

    private final NewsCreativeData newsCreativeData;
    private final PromoCreativeImageHandler backgroundImageHandler;
    private final PromoCreativeImageHandler overlayImageHandler;
    private final PromoCreativeImageHandler buttonImageHandler;

    public NewsCreativeHandler(NewsCreativeData newsCreativeData, PromoCreativeImageHandler backgroundImageHandler,
                               PromoCreativeImageHandler overlayImageHandler, PromoCreativeImageHandler buttonImageHandler) {
        this.newsCreativeData = newsCreativeData;
        this.backgroundImageHandler = backgroundImageHandler;
        this.overlayImageHandler = overlayImageHandler;
        this.buttonImageHandler = buttonImageHandler;
    }

    public NewsCreativeData getNewsCreativeData() {
        return newsCreativeData;
    }

    public PromoCreativeImageHandler getBackgroundImageHandler() {
        return backgroundImageHandler;
    }

    public PromoCreativeImageHandler getOverlayImageHandler() {
        return overlayImageHandler;
    }

    /** The image of the engine's news button for this creative (manual news only). */
    public PromoCreativeImageHandler getButtonImageHandler() {
        return buttonImageHandler;
    }

    public List<PromoCreativeImageHandler> getImageHandlers() {
        List<PromoCreativeImageHandler> list = new ArrayList<PromoCreativeImageHandler>();
        // Keeps the order background, overlay, button and drops nulls, so a creative with only a
        // background gives a one-item list; the list is new on each call.
        for (PromoCreativeImageHandler handler : new PromoCreativeImageHandler[] {
                backgroundImageHandler, overlayImageHandler, buttonImageHandler}) {
            if (handler != null) {
                list.add(handler);
            }
        }
        return list;
    }

    /** A creative without a background shows the default one, so it counts as ready. */
    public boolean isBackgroundReady() {
        // Uses isReady while isDone below uses each handler's isDone.
        return backgroundImageHandler == null || backgroundImageHandler.isReady();
    }

    public boolean isDone() {
        // Goes through getImageHandlers, so missing images are skipped; a creative with no image
        // handlers at all has nothing to wait for and returns true.
        for (PromoCreativeImageHandler handler : getImageHandlers()) {
            if (!handler.isDone()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public String toString() {
        // Shows the creative id, as in NewsInteraction's "has no target" debug line.
        return "[NewsCreativeHandler " + newsCreativeData.getId() + "]";
    }
}
