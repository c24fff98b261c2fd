package com.ixtenix.promo.news.manual;

import com.ixtenix.promo.news.NewsCreativeHandler;
import com.ixtenix.promo.news.creative.image.PromoCreativeImageHandler;

/** The engine's news button for one creative: its image, or null for the default button. */
public class ManualNewsButtonHandler {

    private final NewsCreativeHandler creativeHandler;

    /**
     * The image state is read on each call, so a later download changes the result.
     */
    public ManualNewsButtonHandler(NewsCreativeHandler creativeHandler) {
        this.creativeHandler = creativeHandler;
    }

    /** Null when the creative has no button image or it didn't download. */
    public PromoCreativeImageHandler getButtonImageHandler() {
        PromoCreativeImageHandler image = creativeHandler.getButtonImageHandler();
        // A missing, loading or failed image gives null, so the default button shows.
        return image != null && image.isReady() ? image : null;
    }
}
