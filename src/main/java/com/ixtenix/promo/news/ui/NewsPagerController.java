/*
 * Shows a full-screen pager of news creatives taken from the news manager's current context, with
 * a dot indicator, left and right arrows and a close button. The constructor builds the pager and
 * its adapter first, then the indicator and then the controls, because those later steps read the
 * adapter and the pager. With no creatives it detaches the layout and stops before building
 * anything. Arrow clicks move the pager one page, page changes check the matching dot, and the
 * close button, a touch on the pager-background id or a qualifying pause all end in
 * closeNewsPager, which acts once and reports to the interaction and the callback.
 */
package com.ixtenix.promo.news.ui;

import android.app.Activity;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.ixtenix.promo.news.NewsContext;
import com.ixtenix.promo.news.NewsCreativeHandler;
import com.ixtenix.promo.news.NewsInteraction;
import com.ixtenix.promo.news.OnNewsController;
import com.ixtenix.promo.news.R;
import com.ixtenix.promo.news.manual.ManualNewsManager;
import com.ixtenix.promo.news.ui.viewpager.NewsViewPager;
import com.ixtenix.promo.news.ui.viewpager.NewsViewPagerAdapter;

import java.util.HashMap;
import java.util.List;

public class NewsPagerController implements View.OnClickListener, View.OnTouchListener {

    private Activity activity;

    private View newsPagerLayout;

    private View newsPagerContainer;

    private NewsInteraction newsInteraction;

    private NewsContext newsContext;

    private List<NewsCreativeHandler> list;

    private OnNewsController callback;


    private Animation scaleOutAnimation;

    private ImageView imageClose;
    private ImageView imageArrowLeft;
    private ImageView imageArrowRight;

    private NewsViewPager viewPager;
    private NewsViewPagerAdapter newsViewPagerAdapter;

    private RadioButton[] arrayRadioButton;

    /**
     * Static, so every controller shares it, and each new controller empties it again.
     */
    public static HashMap<String, Boolean> creativeErrors;

    /**
     * Set by the first closeNewsPager call so that later calls return at once.
     */
    private boolean closed;


    public NewsPagerController(Activity activity, OnNewsController callback, View newsPagerLayout, NewsInteraction newsInteraction) {
        this.activity = activity;
        this.newsPagerLayout = newsPagerLayout;
        this.newsPagerContainer = newsPagerLayout.findViewById(R.id.view_pager_container);
        this.newsInteraction = newsInteraction;
        this.callback = callback;

        NewsPagerController.creativeErrors = new HashMap<>();
        newsContext = this.newsInteraction.getNewsManager().getCurrentNewsContext();
        list = newsContext.getPreparer().getCreativeHandlers();

        // With a null or empty list the layout is removed and the remaining fields stay unset, so
        // the indicator code below can count on at least one creative.
        if ((list == null) || list.isEmpty()) {
            removeView();
            return;
        }

        initializeViewPager(newsPagerContainer);
        initializeViewPagerIndicator(newsPagerContainer);
        initializeNavigationControls(newsPagerContainer);

        // In non-classic mode the container is shrunk by a factor read from a string resource, and
        // the outer layout gets the touch listener so onTouch also sees touches on it.
        if (this.newsInteraction.isNonClassicEnabled()) {
            newsPagerContainer.setScaleX(
                    Float.parseFloat(activity.getString(R.string.promoNewsNonClassicScaleFactor)));
            newsPagerContainer.setScaleY(
                    Float.parseFloat(activity.getString(R.string.promoNewsNonClassicScaleFactor)));
            newsPagerLayout.setOnTouchListener(this);
        }

        // The interaction hears that the pager opened only after all views are wired, and only
        // when there was something to show.
        this.newsInteraction.opened(newsContext);

    }

    private void initializeViewPager(View newsPagerContainer) {

        boolean isSwipingEnabled = newsContext.getData().isSwipingEnabled();

        newsViewPagerAdapter = new NewsViewPagerAdapter(activity, newsInteraction,
                newsContext, list, callback);

        viewPager = (NewsViewPager) newsPagerContainer.findViewById(R.id.view_pager_news);
        viewPager.setAdapter(newsViewPagerAdapter);
        // Deferred with post so it runs on a later pass of the UI thread, after setAdapter. Until
        // IS_INITIALIZED is set here, the adapter hands back null instead of pages.
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                // The start sits in the middle of the looped range so the user can scroll either
                // way. It is a multiple of the item count, so it maps to real item 0: with 3
                // items, 3 * 500 / 2 = 750, and 750 % 3 = 0.
                int targetPosition = newsViewPagerAdapter.getItems().size()
                        * NewsViewPagerAdapter.LOOPS_COUNT / 2;


                NewsCreativeHandler handler = newsInteraction
                        .getUpcomingCreativeHandler(newsContext);

                List<NewsCreativeHandler> adapterItems = newsViewPagerAdapter.getItems();
                int index;
                // Shifts the start to the first adapter item equal to the upcoming handler. With 3
                // items and a match at index 2 the start becomes 752, which is real position 2.
                // With no match the pager opens on the first item.
                for (index = 0; index<adapterItems.size(); index++) {
                    if (adapterItems.get(index).equals(handler)) {
                        if (targetPosition + index < newsViewPagerAdapter.getCount()) {
                            targetPosition += index;
                            break;
                        }
                    }
                }

                // Set before setCurrentItem so the pages created for the target position are real
                // fragments.
                NewsViewPagerAdapter.IS_INITIALIZED = true;
                viewPager.setCurrentItem(targetPosition, false);
            }
        });
        // Swiping follows the context data here, but initializeNavigationControls turns it off
        // again when there is a single creative.
        viewPager.setViewPagerSwipable(isSwipingEnabled);

        viewPager.setScrollDurationFactor(4);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                int realPosition = newsViewPagerAdapter.getRealPosition(position);
                // Maps the looped position back to an item index and checks that item's dot.
                if (realPosition < arrayRadioButton.length) {
                    arrayRadioButton[realPosition].setChecked(true);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private void initializeViewPagerIndicator(View newsPagerContainer) {
        int nrOfItems = newsViewPagerAdapter.getItems().size();
        arrayRadioButton = new RadioButton[nrOfItems];

        RadioGroup radioGroup = new RadioGroup(activity);
        radioGroup.setOrientation(RadioGroup.HORIZONTAL);

        for (int i = 0; i < nrOfItems; i++) {
            RadioButton radioButton = new RadioButton(activity);
            // Dots only display the position: clicks are off, and onPageSelected decides which dot
            // is checked, with the RadioGroup keeping a single one checked.
            radioButton.setClickable(false);
            radioButton.setButtonDrawable(R.drawable.indicator_selector);

            arrayRadioButton[i] = radioButton;
            radioGroup.addView(radioButton);

            // Every dot but the last gets a right margin of 16 dp when there are 5 or more items,
            // else 24 dp, converted to pixels by the screen density. At density 2.0 with 3 items
            // that is 48 px.
            if (i < nrOfItems - 1) {
                int densityPixels = nrOfItems >= 5 ? 16 : 24;
                float scale = activity.getResources().getDisplayMetrics().density;
                int marginPixels = (int) (densityPixels * scale);
                RadioGroup.LayoutParams params =
                        (RadioGroup.LayoutParams) radioButton.getLayoutParams();
                params.rightMargin = marginPixels;
                radioButton.setLayoutParams(params);
            }
        }

        // Index 0 exists because the constructor returns early when the list is empty.
        arrayRadioButton[0].setChecked(true);

        LinearLayout layoutIndicator = (LinearLayout) newsPagerContainer.findViewById(R.id.view_pager_indicator);
        layoutIndicator.addView(radioGroup);
    }

    private void initializeNavigationControls(View newsPagerContainer) {
        // Played on a control while it is pressed: onTouch starts it on down and clears it on up
        // or cancel.
        scaleOutAnimation =
                AnimationUtils.loadAnimation(activity, R.anim.navigation_scale_in);

        imageClose = (ImageView) newsPagerContainer.findViewById(R.id.image_close);
        // Each control gets both listeners. onTouch only animates and returns false, so the click
        // still reaches onClick.
        imageClose.setOnTouchListener(this);
        imageClose.setOnClickListener(this);

        imageArrowLeft = (ImageView) newsPagerContainer.findViewById(R.id.image_arrow_left);
        imageArrowLeft.setOnTouchListener(this);
        imageArrowLeft.setOnClickListener(this);

        imageArrowRight = (ImageView) newsPagerContainer.findViewById(R.id.image_arrow_right);
        imageArrowRight.setOnTouchListener(this);
        imageArrowRight.setOnClickListener(this);

        // The close button is made visible one second after setup.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                imageClose.setVisibility(View.VISIBLE);
            }
        }, 1000);

        // With a single creative there is nothing to page to, so the arrows, the dots and swiping
        // are all turned off.
        if (list.size() <= 1) {
            imageArrowLeft.setVisibility(View.GONE);
            imageArrowRight.setVisibility(View.GONE);
            newsPagerContainer.findViewById(R.id.view_pager_indicator).setVisibility(View.GONE);
            viewPager.setViewPagerSwipable(false);
        }

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.image_close) {
            closeNewsPager();
        } else if (v.getId() == R.id.image_arrow_left) {
            // The arrows are blocked for 300 ms, so a quick second tap is ignored while the
            // animated scroll runs.
            temporaryDisableNavigationControls();
            viewPager.setCurrentItem(viewPager.getCurrentItem() - 1, true);
        } else if (v.getId() == R.id.image_arrow_right) {
            temporaryDisableNavigationControls();
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
        }
    }

    /**
     * Both arrows are disabled together and re-enabled by a handler on the current thread's looper
     * after 300 ms.
     */
    private void temporaryDisableNavigationControls() {
        imageArrowLeft.setEnabled(false);
        imageArrowRight.setEnabled(false);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                imageArrowLeft.setEnabled(true);
                imageArrowRight.setEnabled(true);
            }
        }, 300);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // Maps the touched control to the view to animate. The background case closes the pager
        // and consumes the touch instead.
        View clickedView = null;

        //close button
        if (v.getId() == R.id.image_close) {
            clickedView = imageClose;
        }
        //left arrow
        else if (v.getId() == R.id.image_arrow_left) {
            clickedView = imageArrowLeft;
        }
        //right arrow
        else if (v.getId() == R.id.image_arrow_right) {
            clickedView = imageArrowRight;
        }
        //background
        else if (v.getId() == R.id.news_view_pager) {
            closeNewsPager();
            return true;
        }

        //do scale animation on touch
        if (clickedView != null) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                clickedView.startAnimation(scaleOutAnimation);
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                clickedView.clearAnimation();
            }
        }

        // Returning false lets the click listener receive the same gesture.
        return false;
    }


    /**
     * Detaches the view before reporting closed; the callback learns whether the news came from
     * the manual manager. Only the first call acts, as the callback's hide comes back here.
     */
    public void closeNewsPager() {
        if (closed) {
            return;
        }
        closed = true;
        removeView();
        newsInteraction.closed(newsContext);

        if (callback != null) {
            boolean isManualNews = newsInteraction.getNewsManager() instanceof ManualNewsManager;
            callback.onNewsClosed(isManualNews);
        }
    }

    /**
     * Detaches the layout from wherever it was added (the activity window's content); does
     * nothing if it is not attached.
     */
    private void removeView() {
        ViewGroup parent = (ViewGroup) newsPagerLayout.getParent();
        if (parent != null) {
            parent.removeView(newsPagerLayout);
        }
    }

    /**
     * Closes only when the interaction asks for it for this context.
     */
    public void onPause() {
        if (newsInteraction != null && newsInteraction.shouldCloseOnPause(newsContext)) {
            closeNewsPager();
        }
    }

}
