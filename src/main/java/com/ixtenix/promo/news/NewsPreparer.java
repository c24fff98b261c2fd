/*
 * Keeps a queue of creative images that are not yet ready and runs up to maxConcurrentPrepare
 * downloads on the given executor. Each finished download decrements running and pulls the next
 * image. precache fills the queue according to the strategy and gives the listener one result once
 * the images that strategy waits for are done. prepareOnOpen and prepare add or reorder work
 * later. The queue and counter have no locks, because the image handlers post their callbacks to
 * the UI thread.
 */
package com.ixtenix.promo.news;

import com.ixtenix.promo.news.creative.image.PromoCreativeImageHandler;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * Downloads the images of a news' creatives, at most maxConcurrentPrepare at a time, in the order
 * the precache strategy asks for (see NewsPrecacheStrategy). Runs on the UI thread.
 */
public class NewsPreparer {

    /** Told once whether the images needed before ready are there. */
    public interface OnPreparedListener {
        void onPrepared(boolean ready);
    }

    private final List<NewsCreativeHandler> creativeHandlers;
    private final NewsPrecacheStrategy strategy;
    private final int maxConcurrentPrepare;
    private final Executor executor;
    private final Deque<PromoCreativeImageHandler> queue = new ArrayDeque<PromoCreativeImageHandler>();
    private int running;
    private OnPreparedListener listener;

    public NewsPreparer(List<NewsCreativeHandler> creativeHandlers, NewsPrecacheStrategy strategy,
                        int maxConcurrentPrepare, Executor executor) {
        this.creativeHandlers = creativeHandlers;
        // A null strategy falls back to FIRST_THEN_ALL. A zero or negative limit becomes 1, so
        // next always starts at least one download.
        this.strategy = strategy == null ? NewsPrecacheStrategy.FIRST_THEN_ALL : strategy;
        this.maxConcurrentPrepare = Math.max(1, maxConcurrentPrepare);
        this.executor = executor;
    }

    public List<NewsCreativeHandler> getCreativeHandlers() {
        return creativeHandlers;
    }

    /** Starts the downloads needed before ready; the listener hears once when they are done. */
    public void precache(OnPreparedListener listener) {
        this.listener = listener;
        switch (strategy) {
            case ALL:
            case FIRST_THEN_ALL:
                enqueueAll();
                break;
            case FIRST:
            case FIRST_THEN_OPEN:
                // These strategies need a non-empty handler list, because get(0) throws on an
                // empty one.
                enqueue(creativeHandlers.get(0));
                break;
            default:
                break;
        }
        // next is called even with an empty queue. With NONE, for example, isPrecacheDone is
        // already true, so the listener hears isReady() == true before precache returns.
        next();
    }

    /** The news opened: the strategies that wait for the open fetch the rest now. */
    public void prepareOnOpen() {
        if (strategy == NewsPrecacheStrategy.ALL_ON_OPEN || strategy == NewsPrecacheStrategy.FIRST_THEN_OPEN) {
            enqueueAll();
            next();
        }
    }

    /** A page is shown: its images come first. */
    public void prepare(NewsCreativeHandler handler) {
        for (PromoCreativeImageHandler image : handler.getImageHandlers()) {
            if (!image.isReady()) {
                // Removing and then re-adding moves an already queued image to the front. Images
                // that are already loading are not in the queue, so they are not started again
                // here.
                queue.remove(image);
                queue.addFirst(image);
            }
        }
        next();
    }

    /** Whether the news may open, by the strategy's rule. */
    public boolean isReady() {
        switch (strategy) {
            case ALL:
                // ALL needs every creative to be done, whether cached or failed, and at least one
                // creative whose isBackgroundReady is true. For example, two failed creatives and
                // one ready creative give true.
                boolean anyReady = false;
                for (NewsCreativeHandler handler : creativeHandlers) {
                    if (!handler.isDone()) {
                        return false;
                    }
                    anyReady |= handler.isBackgroundReady();
                }
                return anyReady;
            case FIRST:
            case FIRST_THEN_ALL:
            case FIRST_THEN_OPEN:
                NewsCreativeHandler first = creativeHandlers.get(0);
                return first.isDone() && first.isBackgroundReady();
            default:
                return true;
        }
    }

    /**
     * Unlike isReady, this waits only for the images to be done, failures included. The listener
     * therefore still fires when downloads failed, and it gets ready == false.
     */
    private boolean isPrecacheDone() {
        switch (strategy) {
            case ALL:
                for (NewsCreativeHandler handler : creativeHandlers) {
                    if (!handler.isDone()) {
                        return false;
                    }
                }
                return true;
            case FIRST:
            case FIRST_THEN_ALL:
            case FIRST_THEN_OPEN:
                return creativeHandlers.get(0).isDone();
            default:
                return true;
        }
    }

    private void enqueueAll() {
        for (NewsCreativeHandler handler : creativeHandlers) {
            enqueue(handler);
        }
    }

    private void enqueue(NewsCreativeHandler handler) {
        for (PromoCreativeImageHandler image : handler.getImageHandlers()) {
            // contains keeps an image from being queued twice, for instance when two creatives
            // share one image handler.
            if (!image.isReady() && !queue.contains(image)) {
                queue.addLast(image);
            }
        }
    }

    private void next() {
        while (running < maxConcurrentPrepare && !queue.isEmpty()) {
            PromoCreativeImageHandler image = queue.pollFirst();
            // An image can become ready while queued, for example through the other news kind
            // sharing the same handler. It is then dropped without using a slot.
            if (image.isReady()) {
                continue;
            }
            running++;
            // If the same image is already loading elsewhere, this callback waits in that handler
            // and runs when the shared download ends.
            image.prepare(executor, new Runnable() {
                @Override
                public void run() {
                    running--;
                    next();
                }
            });
        }
        if (listener != null && isPrecacheDone()) {
            // The listener is cleared before the call, so a nested next() inside onPrepared cannot
            // report a second time.
            OnPreparedListener l = listener;
            listener = null;
            l.onPrepared(isReady());
        }
    }
}
