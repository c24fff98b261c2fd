/*
 * Hands out one shared PromoCreativeImageHandler per non-empty URL, each built over the cache
 * pool's file for that URL. Every news kind asking for the same URL therefore sees one download
 * state. The cached thread pool is the executor the preparers download on.
 */
package com.ixtenix.promo.news.creative.image;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One image handler per URL, shared by the auto and manual news, and the threads that download
 * them.
 */
public class PromoCreativeImageHandlerPool {

    private final Map<String, PromoCreativeImageHandler> handlers = new HashMap<String, PromoCreativeImageHandler>();
    private final ExecutorService executor = Executors.newCachedThreadPool();
    /**
     * This must be set before getHandler first sees a new URL.
     */
    private PromoCreativeImageCachePool cachePool;

    public void setCachePool(PromoCreativeImageCachePool cachePool) {
        this.cachePool = cachePool;
    }

    /** Null for a missing URL. */
    public synchronized PromoCreativeImageHandler getHandler(Context context, String url) {
        // A null handler means "no image"; NewsCreativeHandler receives it for a missing overlay
        // or button.
        if (url == null || url.isEmpty()) {
            return null;
        }
        PromoCreativeImageHandler handler = handlers.get(url);
        if (handler == null) {
            handler = new PromoCreativeImageHandler(cachePool.getCache(context, url));
            handlers.put(url, handler);
        }
        return handler;
    }

    public ExecutorService getExecutor() {
        return executor;
    }
}
