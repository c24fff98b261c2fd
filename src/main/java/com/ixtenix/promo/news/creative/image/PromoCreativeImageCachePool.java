package com.ixtenix.promo.news.creative.image;

import android.content.Context;

import com.ixtenix.funnetworks.util.Util;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/** One cache per image URL, kept in the app's cache folder under a name made from the URL. */
public class PromoCreativeImageCachePool {

    private static final String CACHE_DIR = "promoNews";

    private final Map<String, PromoCreativeImageCache> caches = new HashMap<String, PromoCreativeImageCache>();

    /**
     * The same URL always gives the same cache object.
     */
    public synchronized PromoCreativeImageCache getCache(Context context, String url) {
        PromoCreativeImageCache cache = caches.get(url);
        if (cache == null) {
            // The name is derived from the URL only, so a later run finds the same file and counts
            // it as cached.
            File file = new File(new File(context.getCacheDir(), CACHE_DIR), Util.SHA1(url));
            cache = new PromoCreativeImageCache(url, file);
            caches.put(url, cache);
        }
        return cache;
    }
}
