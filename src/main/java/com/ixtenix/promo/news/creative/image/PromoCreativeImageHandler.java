package com.ixtenix.promo.news.creative.image;

import android.os.Handler;
import android.os.Looper;

import com.ixtenix.funnetworks.util.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * Prepares one creative image: downloads it into its cache once and tells the waiting callers on
 * the UI thread. A failed image may be prepared again.
 */
public class PromoCreativeImageHandler {

    private static final String TAG = "PromoCreativeImageHandler";

    private enum State {
        NEW, LOADING, READY, FAILED
    }

    private final PromoCreativeImageCache cache;
    private final List<Runnable> waiting = new ArrayList<Runnable>();
    /**
     * volatile because the download thread writes state while isReady and isDone read it without
     * the lock.
     */
    private volatile State state;

    public PromoCreativeImageHandler(PromoCreativeImageCache cache) {
        this.cache = cache;
        // A file that is already cached starts READY and is never downloaded.
        this.state = cache.isCached() ? State.READY : State.NEW;
    }

    /** True once the image is either cached or failed. */
    public boolean isDone() {
        return state == State.READY || state == State.FAILED;
    }

    public boolean isReady() {
        return state == State.READY;
    }

    public PromoCreativeImageCache getCache() {
        return cache;
    }

    /** The cached image bytes, or null when the image isn't there. */
    public byte[] getImageData() {
        try {
            // A read failure gives null, the same as an image that isn't there.
            return isReady() ? cache.read() : null;
        } catch (Exception e) {
            Logger.debug(TAG, "Can't read " + cache.getUrl(), e);
            return null;
        }
    }

    /**
     * Downloads the image on the executor unless it is cached already; onDone runs on the UI
     * thread once it is done either way.
     */
    public void prepare(Executor executor, Runnable onDone) {
        synchronized (this) {
            // onDone is posted even when the image is ready, so it always runs later on the UI
            // thread and never inside this call.
            if (state == State.READY) {
                post(onDone);
                return;
            }
            if (onDone != null) {
                waiting.add(onDone);
            }
            // While loading, the caller only joins the waiting list; no second download starts.
            if (state == State.LOADING) {
                return;
            }
            // Both NEW and FAILED start a download, so a failed image is tried again.
            state = State.LOADING;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                State result;
                try {
                    cache.download();
                    result = State.READY;
                } catch (Exception e) {
                    Logger.debug(TAG, "Image download failed: " + cache.getUrl(), e);
                    result = State.FAILED;
                }
                List<Runnable> callbacks;
                synchronized (PromoCreativeImageHandler.this) {
                    // The state is set and the list taken under one lock, so a prepare() arriving
                    // now either joins this list or sees the final state.
                    state = result;
                    callbacks = new ArrayList<Runnable>(waiting);
                    waiting.clear();
                }
                // Posted outside the lock; each callback runs on the UI thread.
                for (Runnable callback : callbacks) {
                    post(callback);
                }
            }
        });
    }

    private static void post(Runnable runnable) {
        if (runnable != null) {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }
}
