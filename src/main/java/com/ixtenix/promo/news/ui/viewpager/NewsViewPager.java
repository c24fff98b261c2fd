/*
 * A ViewPager whose touch paging can be switched off and whose page-change animations can be
 * lengthened by a factor. With swiping off, both touch hooks return false, so drags never page
 * while programmatic paging still does. Scaling swaps the pager's private scroller, found by
 * reflection, for one that multiplies each requested duration. The swap happens on the first call,
 * and later calls only reset the factor.
 */
package com.ixtenix.promo.news.ui.viewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import com.ixtenix.funnetworks.util.Logger;

import java.lang.reflect.Field;

/**
 * The news pager: swiping can be turned off (the arrows still page), and page changes can be
 * slowed down by a factor.
 */
public class NewsViewPager extends ViewPager {

    private static final String TAG = "NewsViewPager";

    private boolean swipable = true;
    /**
     * Null until the reflection swap succeeds, so a failed swap is tried again on the next call.
     */
    private ScrollerCustomDuration scroller;

    public NewsViewPager(Context context) {
        super(context);
    }

    public NewsViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewPagerSwipable(boolean swipable) {
        this.swipable = swipable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return swipable && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return swipable && super.onTouchEvent(event);
    }

    /** Scroll animations take factor times their normal length. */
    public void setScrollDurationFactor(double factor) {
        if (scroller == null) {
            try {
                Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
                scrollerField.setAccessible(true);
                Field interpolatorField = ViewPager.class.getDeclaredField("sInterpolator");
                interpolatorField.setAccessible(true);
                // Reusing the pager's own interpolator keeps the easing curve and changes only the
                // length.
                scroller = new ScrollerCustomDuration(getContext(), (Interpolator) interpolatorField.get(null));
                scrollerField.set(this, scroller);
            } catch (Exception e) {
                Logger.debug(TAG, "Can't change the scroll duration", e);
                return;
            }
        }
        scroller.factor = factor;
    }

    private static class ScrollerCustomDuration extends Scroller {

        double factor = 1;

        ScrollerCustomDuration(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // The cast truncates the product: a 250 ms scroll with factor 2 lasts 500 ms.
            super.startScroll(startX, startY, dx, dy, (int) (duration * factor));
        }
    }
}
