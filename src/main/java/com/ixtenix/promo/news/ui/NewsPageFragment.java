/*
 * Builds and runs one page of the news pager. It inflates the page into the container, shows a
 * spinner, then waits for the background creative to finish loading. The background is decoded on
 * a worker thread and shown on the UI thread. Only after it is shown are the overlay image and
 * play button set up. If an image is missing or fails, a default picture is used and the failure
 * is reported at most once per creative and layer, through a map shared across pages. Taps become
 * click callbacks, and visibility changes become shown events.
 */
package com.ixtenix.promo.news.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.ixtenix.funnetworks.util.UnscaledBitmapLoader;
import com.ixtenix.funnetworks.util.Util;
import com.ixtenix.promo.news.NewsButtonType;
import com.ixtenix.promo.news.NewsContext;
import com.ixtenix.promo.news.NewsCreativeHandler;
import com.ixtenix.promo.news.NewsInteraction;
import com.ixtenix.promo.news.OnNewsController;
import com.ixtenix.promo.news.R;
import com.ixtenix.promo.news.creative.image.PromoCreativeImageHandler;

/**
 * Not an Android Fragment subclass; callers drive it directly through createView,
 * setUserVisibleHint and isViewFromObject.
 */
public class NewsPageFragment {
    private ViewGroup rootView;
    private Activity newsActivity;
    private NewsInteraction newsInteraction;
    private NewsContext newsContext;
    private NewsCreativeHandler creativeHandler;
    private OnNewsController callback;

    private ProgressBar progressBar;
    private Button buttonPlay;
    private ImageView imageViewBackground;
    private ImageView imageViewOverlay;

    /**
     * Interaction, context and handler may be null; createView then only inflates the layout, with
     * no touch handling or images.
     */
    public NewsPageFragment(Activity activity, NewsInteraction newsInteraction, NewsContext newsContext, NewsCreativeHandler creativeHandler, OnNewsController callback) {
        newsActivity = activity;
        this.newsInteraction = newsInteraction;
        this.newsContext = newsContext;
        this.creativeHandler = creativeHandler;
        this.callback = callback;
    }

    public View createView(LayoutInflater inflater, ViewGroup container) {
        rootView = (ViewGroup) inflater.inflate(R.layout.news_page, container, false);

        rootView.setBackgroundColor(Color.TRANSPARENT);
        // The view is added to the container here, so the returned view must not be added again,
        // since a view with a parent cannot be added twice.
        container.addView(rootView);

        if (newsInteraction != null && newsContext != null && creativeHandler != null) {
            // Returning true consumes every touch event, so the detector sees whole gesture
            // sequences. Only a confirmed single tap, not a double tap, fires the click callback.
            final GestureDetector gestureDetector = new GestureDetector(newsActivity, new SingleTapConfirm());
            rootView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    gestureDetector.onTouchEvent(event);
                    return true;
                }});

            buttonPlay = rootView.findViewById(R.id.button_play);
            initializeProgressBar();
            // The progress bar must be looked up before creatives start, because every image set
            // hides it.
            initializeCreatives();
        }
        return rootView;
    }

    private void initializeProgressBar() {
        progressBar = rootView.findViewById(R.id.progress_bar);

        // Tints the indeterminate spinner white; SRC_ATOP keeps its shape and replaces its colour.
        progressBar.getIndeterminateDrawable().setColorFilter(
                ContextCompat.getColor(newsActivity, R.color.white),
                PorterDuff.Mode.SRC_ATOP);

        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Called only from setCreative, after the background bitmap is displayed.
     */
    private void initializePlayButton() {
        int drawable = -1;
        switch (creativeHandler.getNewsCreativeData().getButtonType()) {
            case SKY:
                drawable = R.drawable.button_sky;
                break;
            case BLUE:
                drawable = R.drawable.button_blue;
                break;
            case BLUE_WHITE:
                drawable = R.drawable.button_blue_white;
                break;
            case BLUE_GRADIENT:
                drawable = R.drawable.button_blue_gradient;
                break;
            case BLUE_RED:
                drawable = R.drawable.button_blue_red;
                break;
            case DEEP_BLUE:
                drawable = R.drawable.button_deep_blue;
                break;
            case DARK_BLUE:
                drawable = R.drawable.button_dark_blue;
                break;
            case NAVY_BLUE:
                drawable = R.drawable.button_navy_blue;
                break;
            case PINK:
                drawable = R.drawable.button_pink;
                break;
            case PINK_WHITE:
                drawable = R.drawable.button_pink_white;
                break;
            case LILA:
                drawable = R.drawable.button_lila;
                break;
            case VIOLET:
                drawable = R.drawable.button_violet;
                break;
            case VIOLET_WHITE:
                drawable = R.drawable.button_violet_white;
                break;
            case RED:
                drawable = R.drawable.button_red;
                break;
            case LIGHT_RED:
                drawable = R.drawable.button_light_red;
                break;
            case BORDEAUX:
                drawable = R.drawable.button_bordeaux;
                break;
            case WINE:
                drawable = R.drawable.button_wine;
                break;
            case YELLOW:
                drawable = R.drawable.button_yellow;
                break;
            case GOLD:
                drawable = R.drawable.button_gold;
                break;
            case WHITE:
                drawable = R.drawable.button_white;
                break;
            case WHITE_RED:
                drawable = R.drawable.button_white_red;
                break;
            case WHITE_BLACK:
                drawable = R.drawable.button_white_black;
                break;
            case GREY:
                drawable = R.drawable.button_grey;
                break;
            case ORANGE:
                drawable = R.drawable.button_orange;
                break;
            case GREEN:
                drawable = R.drawable.button_green;
                break;
            case TOM_GREEN:
                drawable = R.drawable.button_tom_green;
                break;
            case BLACK:
                drawable = R.drawable.button_black;
                break;
            case NO_BUTTON:
                drawable = -1;
                break;
            // Button types not listed fall back to the lila drawable, while NO_BUTTON marks no
            // drawable with -1.
            default:
                drawable = R.drawable.button_lila;
                break;
        }
        String btnText = creativeHandler.getNewsCreativeData().getButtonText();
        // Without a drawable or text, the background is removed and no text is set. The button is
        // still made visible below unless the type is NO_BUTTON.
        if (drawable == -1 || btnText == null || btnText.isEmpty()) {
            buttonPlay.setBackground(null);
        } else {
            buttonPlay.setText(btnText);
            if (newsActivity != null) {
                Typeface customFont = Util.loadCustomFont(
                        newsActivity.getString(R.string.button_play_bold_typeface),
                        newsActivity.getAssets());
                if (customFont != null) {
                    buttonPlay.setTypeface(customFont);
                }
                // Background and font are applied only when an activity is available.
                buttonPlay.setBackground(ContextCompat.getDrawable(newsActivity, drawable));
            }
        }

        if (creativeHandler.getNewsCreativeData().getButtonType() != NewsButtonType.NO_BUTTON) {
            buttonPlay.setVisibility(View.VISIBLE);
        }

        // The pulse is started in every case, whatever the button's visibility.
        AnimationUtil.pulseXYInfiniteAnimation(buttonPlay);
    }

    private void initializeCreatives() {
        imageViewBackground = rootView.findViewById(R.id.image_creative);
        imageViewOverlay = rootView.findViewById(R.id.image_title);

        // A null background handler means there is nothing to wait for, so the default creative is
        // shown at once.
        PromoCreativeImageHandler backgroundImageHandler = creativeHandler.getBackgroundImageHandler();

        if (backgroundImageHandler == null) {
            setDefaultCreative(imageViewBackground, false);
        } else {
            checkIfCreativeIsDone(imageViewBackground, backgroundImageHandler, false);
        }
    }

    private void checkIfCreativeIsDone(final ImageView imageView, final PromoCreativeImageHandler imageHandler, final boolean overlayImage) {
        // new Handler() binds to the calling thread's Looper. This method is entered from
        // createView and from runOnUiThread, so the polling runs on the UI thread.
        final Handler handler = new Handler();
        if (!imageHandler.isDone()) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!imageHandler.isDone()) {
                        // Reschedules itself every 500 ms, with no limit, until the handler
                        // reports done.
                        handler.postDelayed(this, 500);
                    } else {
                        checkIfCreativeIsReady(imageView, imageHandler, overlayImage);
                    }
                }
            }, 500);
        } else {
            checkIfCreativeIsReady(imageView, imageHandler, overlayImage);
        }
    }

    private void checkIfCreativeIsReady(ImageView imageView, PromoCreativeImageHandler imageHandler, boolean overlayImage) {
        // Done only means loading has ended; isReady decides between the real image and the
        // default.
        if (!imageHandler.isReady()) {
            setDefaultCreative(imageView, overlayImage);
        } else {
            setCreative(imageView, imageHandler, overlayImage);
        }
    }

    private void setCreative(final ImageView imageView, final PromoCreativeImageHandler handler, final boolean overlayImage) {
        if (overlayImage) {
            // The cast requires the overlay view to sit in a FrameLayout.
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) imageView.getLayoutParams();

            switch (creativeHandler.getNewsCreativeData().getOverlayImagePosition()) {
                case TOP:
                    params.gravity = Gravity.TOP;
                    break;
                case CENTER:
                    params.gravity = Gravity.CENTER;
                    break;
                case BOTTOM:
                    params.gravity = Gravity.BOTTOM;
                    break;
                // Positions not listed fall back to top.
                default:
                    params.gravity = Gravity.TOP;
                    break;
            }

            imageView.setLayoutParams(params);
        }

        // A one-element array lets the worker thread hand the decoded bitmap to the UI runnable,
        // which can only capture effectively final variables.
        final Bitmap[] bitmap = new Bitmap[1];
        Thread loadCreative = new Thread(new Runnable() {
            @Override
            public void run() {
                // Decoding runs off the UI thread. The result is applied only through
                // runOnUiThread, because views must be touched on the UI thread.
                bitmap[0] = UnscaledBitmapLoader.decodeByteArray(handler.getImageData());
                // With no activity, the decoded bitmap is dropped and the spinner stays.
                if (newsActivity != null) {
                    newsActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (bitmap[0] != null) {
                                setImageBitmap(imageView, bitmap[0]);
                                // The overlay and play button are set up only after the background
                                // succeeds. The overlay path passes true, so it never re-enters
                                // this branch.
                                if (!overlayImage) {
                                    PromoCreativeImageHandler overlayImageHandler = creativeHandler.getOverlayImageHandler();
                                    if (overlayImageHandler != null) {
                                        checkIfCreativeIsDone(imageViewOverlay, overlayImageHandler, true);
                                    }
                                    initializePlayButton();
                                }

                            } else {
                                // A decode that returns null falls back to the default creative
                                // for that layer.
                                setDefaultCreative(imageView, overlayImage);
                            }
                        }
                    });
                }
            }
        });
        loadCreative.start();
    }

    private void setDefaultCreative(ImageView imageView, boolean overlayImage) {
        // Only the background layer gets the default picture. A failed background also hides the
        // button and clears any overlay, while a failed overlay leaves the background as is.
        if (!overlayImage) {
            if (newsActivity != null) {
                Drawable defaultCreativeDrawable =
                        ContextCompat.getDrawable(newsActivity, R.drawable.default_promo_creative);

                // The cast requires the default creative resource to be a bitmap drawable.
                setImageBitmap(imageView,
                        ((BitmapDrawable)defaultCreativeDrawable).getBitmap());
            }

            buttonPlay.setVisibility(View.GONE);
            imageViewOverlay.setImageBitmap(null);
        }

        // The failure is reported through newsInteraction only when canAddEvent allows it.
        if (canAddEvent(creativeHandler.getNewsCreativeData().getId(), overlayImage)) {
            newsInteraction.textureLoadFailed(newsContext, creativeHandler, overlayImage);
        }
    }

    /**
     * Deduplicates failure reports through a static map shared by all pages, keyed by creative id
     * and storing the layer of the first failure. Example: the background fails first, so false is
     * stored and it is reported. The overlay then fails, and since true differs it is reported. A
     * second background failure matches false and is suppressed. Overlay failures keep being
     * reported because the stored value is never updated.
     */
    private boolean canAddEvent(String id, boolean overlayImage) {
        boolean canAddEvent = true;
        //First time
        if (NewsPagerController.creativeErrors.get(id) == null) {
            NewsPagerController.creativeErrors.put(id, overlayImage);
            //Second time
        } else {
            boolean value = NewsPagerController.creativeErrors.get(id);
            if (value == overlayImage) {
                canAddEvent = false;
            }
        }
        return canAddEvent;
    }

    private void setImageBitmap(ImageView imageView, Bitmap bitmap) {
        imageView.setImageBitmap(bitmap);
        // Hides the spinner whenever any layer gets a bitmap, including the default picture.
        progressBar.setVisibility(View.GONE);
    }

    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (isVisibleToUser) {
            // Reports a shown event every time the page becomes visible, not only the first time.
            newsInteraction.shown(newsContext, creativeHandler);
        }
    }

    public boolean isViewFromObject(View view) {
        // Compares identity against the inflated root, so it can only match after createView has
        // run.
        return view == rootView;
    }

    private class SingleTapConfirm extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapConfirmed(MotionEvent event) {
            if (callback != null) {
                // The callback may be null; the tap is still consumed.
                callback.onNewsCreativeClicked(newsInteraction, newsContext, creativeHandler);
            }
            return true;
        }
    }
}
