/*
 * Pager adapter that imitates an endless carousel: it reports the item list repeated LOOPS_COUNT
 * times and maps any position back with a modulo. Pages are NewsPageFragment objects that build
 * their own views into the container. The static IS_INITIALIZED flag is cleared by each new
 * adapter and set by the controller, so page creation waits until the starting position has been
 * chosen.
 */
package com.ixtenix.promo.news.ui.viewpager;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.ixtenix.promo.news.NewsContext;
import com.ixtenix.promo.news.NewsCreativeHandler;
import com.ixtenix.promo.news.NewsInteraction;
import com.ixtenix.promo.news.OnNewsController;
import com.ixtenix.promo.news.ui.NewsPageFragment;

import java.util.List;

public class NewsViewPagerAdapter extends PagerAdapter {

    private Activity newsActivity;
    private List<NewsCreativeHandler> listNews;
    private NewsInteraction newsInteraction;
    private OnNewsController callback;
    private NewsContext newsContext;
    /**
     * Last position that was given the visible hint. It starts at -1, so the first primary item
     * always gets the hint.
     */
    private int currVisiblePosition;

    public static int LOOPS_COUNT = 500;

    public static boolean IS_INITIALIZED = false;

    public NewsViewPagerAdapter(Activity newsActivity, NewsInteraction newsInteraction, NewsContext newsContext,
                                List<NewsCreativeHandler> listNews, OnNewsController callback) {


        NewsViewPagerAdapter.IS_INITIALIZED = false;
        this.newsActivity = newsActivity;
        this.listNews = listNews;
        this.newsInteraction = newsInteraction;
        this.newsContext = newsContext;
        this.callback = callback;
        this.currVisiblePosition = -1;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return object instanceof NewsPageFragment ? ((NewsPageFragment) object).isViewFromObject(view) : false;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        // Before initialisation no page is built and null is returned, so isViewFromObject matches
        // no view for that position.
        if (IS_INITIALIZED) {
            NewsPageFragment fragment =  new NewsPageFragment(newsActivity, newsInteraction,
                    newsContext, listNews.get(getRealPosition(position)), callback);

            fragment.createView(newsActivity.getLayoutInflater(), container);

            return fragment;
        } else {
            return null;
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (object instanceof NewsPageFragment) {
            // Walks the children backwards so that removing one does not shift the indexes still
            // to be checked.
            for (int i = container.getChildCount() - 1; i >= 0; i--) {
                if (((NewsPageFragment) object).isViewFromObject(container.getChildAt(i))) {
                    container.removeViewAt(i);
                }
            }
        }
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        if (object != null) {
            if (object instanceof NewsPageFragment) {
                // The visible hint is sent once per change of position, not on every call the
                // pager makes.
                if (position != currVisiblePosition) {
                    ((NewsPageFragment) object).setUserVisibleHint(true);

                    currVisiblePosition = position;
                }
            }
        }
    }

    @Override
    public int getCount() {
        //rotation
        return listNews.size() * LOOPS_COUNT;
    }

    public int getRealPosition(int position) {
        //rotation
        return (position % listNews.size());
    }

    public List<NewsCreativeHandler> getItems() {
        return listNews;
    }
}
