/*
 * Turns the grid data's config for one news kind into a NewsContext whose creative images are
 * being prepared. init registers with the grid data proxy and runs onGridDataChanged once. Each
 * change rereads the config, parses it, builds one NewsCreativeHandler per creative and hands them
 * to a new NewsPreparer running on the image pool's executor. The preparer's callback sets the
 * prepared flag, and isNewsReady combines that flag with the preparer's live readiness. The
 * parser, proxy and image pool are used without null checks, so they must be set before init; the
 * event reporter is optional.
 */
package com.ixtenix.promo.news;

import android.content.Context;

import com.ixtenix.funnetworks.util.Logger;
import com.ixtenix.promo.news.creative.PromoCreativeData;
import com.ixtenix.promo.news.creative.image.PromoCreativeImageHandler;
import com.ixtenix.promo.news.creative.image.PromoCreativeImageHandlerPool;
import com.ixtenix.talkingfriends.event.CommonEvents;
import com.ixtenix.talkingfriends.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Keeps one kind of news ready: takes its config from the grid data, parses it, prepares the
 * creatives' images and tells the app through the event bus: NEWS_PENDING (Boolean) while the
 * images load, NEWS_READY when the readiness may have changed. A config that is the same as the
 * current one is not prepared again, unless its preparation failed. Runs on the UI thread.
 */
public abstract class NewsManager implements NewsGridDataProxy.OnGridDataListener {

    private static final String TAG = "NewsManager";

    protected Context context;
    protected NewsGridDataProxy newsGridDataProxy;
    protected NewsDataParser newsDataParser;
    protected NewsEventReporter newsEventReporter;
    protected PromoCreativeImageHandlerPool imageHandlerPool;

    private NewsContext currentNewsContext;
    private String currentConfig;
    /**
     * At most one of preparing and prepared is true; both are false when nothing has been prepared
     * or the last preparation ended not ready.
     */
    private boolean preparing;
    private boolean prepared;

    /** The grid data key of this kind's config. */
    protected abstract String getConfigKey();

    public void setContext(Context context) {
        this.context = context;
    }

    public void setNewsGridDataProxy(NewsGridDataProxy newsGridDataProxy) {
        this.newsGridDataProxy = newsGridDataProxy;
    }

    public void setNewsDataParser(NewsDataParser newsDataParser) {
        this.newsDataParser = newsDataParser;
    }

    public void setNewsEventReporter(NewsEventReporter newsEventReporter) {
        this.newsEventReporter = newsEventReporter;
    }

    public void setImageHandlerPool(PromoCreativeImageHandlerPool imageHandlerPool) {
        this.imageHandlerPool = imageHandlerPool;
    }

    /**
     * The reporter is registered as a parser callback so that config parse errors reach it. The
     * direct call then uses grid data that is already there, without waiting for a change.
     */
    public void init() {
        if (newsEventReporter != null) {
            newsDataParser.addNewsDataParserCallback(newsEventReporter);
        }
        newsGridDataProxy.addListener(this);
        onGridDataChanged();
    }

    public boolean isNewsReady() {
        // prepared is only the result at completion, so the preparer is asked again because its
        // readiness can change later as images finish.
        return currentNewsContext != null && prepared && currentNewsContext.getPreparer().isReady();
    }

    public NewsContext getCurrentNewsContext() {
        return currentNewsContext;
    }

    @Override
    public void onGridDataChanged() {
        JSONObject configJ = newsGridDataProxy.getNewsConfig(getConfigKey());
        String config = configJ == null ? null : configJ.toString();
        // The same config is skipped only while it is preparing or after a ready result. After a
        // not-ready result both flags are false, so the same config passes this check and is
        // prepared again.
        if (config != null && config.equals(currentConfig) && (preparing || prepared)) {
            return;
        }
        boolean hadNews = currentNewsContext != null;
        currentConfig = config;
        // Clearing the context makes the callback of an older preparer fail the identity check in
        // onPrepared, so that callback is ignored.
        currentNewsContext = null;
        prepared = false;
        preparing = false;

        NewsData data = configJ == null ? null : newsDataParser.parseData(configJ);
        if (data == null) {
            Logger.debug(TAG, getConfigKey() + ": no usable config");
            // Removal is announced only if news existed before; a config that was never usable
            // fires nothing.
            if (hadNews) {
                onNewsRemoved();
            }
            return;
        }
        Logger.debug(TAG, getConfigKey() + ": " + data);

        List<NewsCreativeHandler> handlers = new ArrayList<NewsCreativeHandler>();
        for (PromoCreativeData creative : data.getCreatives()) {
            handlers.add(createCreativeHandler((NewsCreativeData) creative));
        }
        NewsPreparer preparer = new NewsPreparer(handlers, data.getPrecacheStrategy(),
                data.getMaxConcurrentPrepare(), imageHandlerPool.getExecutor());
        final NewsContext newsContext = new NewsContext(data, preparer);
        // The context and the preparing flag are set before precache, because precache can call
        // onPrepared synchronously. For example, with strategy NONE or with every image already
        // cached, the callback would otherwise be dropped or its flags overwritten.
        currentNewsContext = newsContext;
        preparing = true;
        EventBus.getInstance().fireEvent(CommonEvents.NEWS_PENDING, Boolean.TRUE);
        preparer.precache(new NewsPreparer.OnPreparedListener() {
            @Override
            public void onPrepared(boolean ready) {
                // Only the latest preparation may change the flags.
                if (newsContext != currentNewsContext) {
                    return;
                }
                preparing = false;
                prepared = ready;
                Logger.debug(TAG, getConfigKey() + " prepared, ready: " + ready);
                EventBus.getInstance().fireEvent(CommonEvents.NEWS_PENDING, Boolean.FALSE);
                onNewsPrepared();
            }
        });
    }

    /** The news' images are there (or failed): readiness may have changed. */
    protected void onNewsPrepared() {
        EventBus.getInstance().fireEvent(CommonEvents.NEWS_READY);
    }

    /** The grid no longer holds a usable config: the news is gone. */
    protected void onNewsRemoved() {
        EventBus.getInstance().fireEvent(CommonEvents.NEWS_READY);
    }

    protected NewsCreativeHandler createCreativeHandler(NewsCreativeData creative) {
        // image() returns null for a missing URL, so a creative without an overlay gets a null
        // overlay handler. The base manager gives no button image.
        return new NewsCreativeHandler(creative, image(creative.getImageUrl()),
                image(creative.getOverlayImageUrl()), null);
    }

    protected PromoCreativeImageHandler image(String url) {
        return imageHandlerPool.getHandler(context, url);
    }
}
