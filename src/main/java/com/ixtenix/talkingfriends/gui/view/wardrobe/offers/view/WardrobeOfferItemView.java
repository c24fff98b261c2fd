/*
 * One row in the offers list, showing an offer's title, required action, point value and
 * thumbnail. updateView binds an offer to the row. It uses a thumbnail from getThumb(true) when
 * that is not null, and otherwise downloads one on a background thread whose result is posted only
 * if the row still shows the same offer. init installs a touch listener that sends OFFER_CLICK
 * with the bound offer through the UiStateManager, gated by the enabled state that onActivate and
 * onDeactivate toggle.
 */
package com.ixtenix.talkingfriends.gui.view.wardrobe.offers.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtenix.funnetworks.ui.event.ActivateListener;
import com.ixtenix.funnetworks.ui.event.ButtonOnActionTouchListener;
import com.ixtenix.funnetworks.util.Logger;
import com.ixtenix.talkingfriends.gui.view.wardrobe.offers.R;
import com.ixtenix.talkingfriends.gui.view.wardrobe.offers.WardrobeAction;
import com.ixtenix.talkingfriends.offers.OfferProvider;
import com.ixtenix.talkingfriends.offers.Offers;
import com.ixtenix.talkingfriends.ui.state.UiStateManager;

import java.text.NumberFormat;

public class WardrobeOfferItemView extends LinearLayout implements
        ActivateListener {

    private ImageView iconView;
    private TextView getGoldCoinsTextView;
    private TextView itemDescriptionTextView;
    private TextView itemTitleTextView;

    /**
     * Reused on each measure pass to receive the frame background's padding.
     */
    private Rect framePadding = new Rect();
    private ViewGroup wardrobeOffersItemPromoImageLayout;
    private View wardrobeOffersItemPromoImageProgressBar;
    private View wardrobeOffersItemEarnView;

    /**
     * The bound offer, compared by reference both to skip rebinding and to notice that a recycled
     * row now shows another offer.
     */
    private OfferProvider.Offer offer;

    public WardrobeOfferItemView(Context context) {
        super(context);
    }

    public WardrobeOfferItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        wardrobeOffersItemPromoImageLayout = (ViewGroup) findViewById(R.id.wardrobeOffersItemPromoImageLayout);
        wardrobeOffersItemPromoImageProgressBar = findViewById(R.id.wardrobeOffersItemPromoImageProgressBar);
        iconView = (ImageView) findViewById(R.id.wardrobeOffersItemPromoImage);
        itemDescriptionTextView = (TextView) findViewById(R.id.wardrobeOffersItemDescription);
        itemTitleTextView = (TextView) findViewById(R.id.wardrobeOffersItemTitle);
        getGoldCoinsTextView = (TextView) findViewById(R.id.wardrobeOffersItemPoints);
        wardrobeOffersItemEarnView = findViewById(R.id.wardrobeOffersItemEarnView);

        if (isInEditMode()) {
            // Preview only: init gets no state manager, which the listener would use only when a
            // row is released.
            init(null);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The icon is sized to the frame background's inner area, its intrinsic size minus its
        // padding. For example, a 120x100 background with 10 px padding on each side gives a
        // 100x80 icon. This runs before super.onMeasure so the new size is used in this same pass.
        wardrobeOffersItemPromoImageLayout.getBackground().getPadding(
                framePadding);

        final int frameWidth = wardrobeOffersItemPromoImageLayout
                .getBackground().getIntrinsicWidth()
                - framePadding.left - framePadding.right;
        final int frameHeight = wardrobeOffersItemPromoImageLayout
                .getBackground().getIntrinsicHeight()
                - framePadding.top - framePadding.bottom;

        iconView.getLayoutParams().width = frameWidth;
        iconView.getLayoutParams().height = frameHeight;

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void init(final UiStateManager stateManager) {
        this.setOnTouchListener(new ButtonOnActionTouchListener(true,
                Color.LTGRAY) {
            @Override
            public void onRelease(View view, MotionEvent event) {
                super.onRelease(view, event);

                Logger.debug("Offer clicked: " + offer.title + "\n"
                        + "description: " + offer.requiredAction);

                if (WardrobeOfferItemView.this.isEnabled()) {
                    stateManager.fireAction(WardrobeAction.OFFER_CLICK, offer);
                }
            }
        });
    }

    public void updateView(OfferProvider.Offer offer) {
        // A row asked to show the offer it already holds keeps its text and image, so rebinding
        // the same offer starts no new download.
        if (this.offer == offer) {
            return;
        }

        this.offer = offer;
        itemTitleTextView.setText(offer.title);

        // The required action serves as the description. Below, points are divided by the
        // callback's divisor when Offers.usePointsDivisor is set; for example, 2500 points with a
        // divisor of 100 show as 25.
        itemDescriptionTextView.setText(offer.requiredAction);

        /*
         * localize it so you can spot your thousands
         */
        getGoldCoinsTextView.setText(NumberFormat.getInstance().format(
                offer.points
                        / (Offers.usePointsDivisor() ? Offers.getOffersCallback()
                                .offersPointsDivisor()
                                : 1)));

        // A null result here sends the row to the background download, which calls the no-argument
        // getThumb.
        Bitmap thumb = offer.getThumb(true);

        if (thumb != null) {
            /*
             * set image from cache
             */
            iconView.setImageBitmap(thumb);
            wardrobeOffersItemPromoImageProgressBar.setVisibility(View.GONE);
        } else {
            /*
             * download image
             */
            dowloadThumbnailAsync();
        }
    }

    public void hideEarnTextView() {
        wardrobeOffersItemEarnView.setVisibility(View.GONE);
    }

    private void dowloadThumbnailAsync() {
        // The old image is cleared and the spinner shown at once, so a recycled row does not keep
        // the previous offer's picture while loading.
        iconView.setImageBitmap(null);
        wardrobeOffersItemPromoImageProgressBar.setVisibility(View.VISIBLE);

        Thread downloadThread = new Thread() {
            // The offer is captured when the thread is created and checked against the row's
            // current offer before and after the blocking getThumb, so a row rebound in the
            // meantime drops the stale result. A bitmap with zero width or height is posted as
            // null, which clears the image and hides the spinner.
            private OfferProvider.Offer threadOffer = offer;

            @Override
            public void run() {
                if (threadOffer == offer) {
                    Bitmap bmp = offer.getThumb();
                    if (threadOffer == offer) {
                        if (bmp != null && bmp.getWidth() > 0
                                && bmp.getHeight() > 0) {

                            postImageOnUiThread(bmp);
                        } else {
                            postImageOnUiThread(null);
                        }
                    }
                }
            }
        };
        downloadThread.start();
    }

    @Override
    public void onActivate() {
        this.setEnabled(true);
    }

    @Override
    public void onDeactivate() {
        this.setEnabled(false);
    }

    /**
     * post runs the runnable on the UI thread, where view changes must happen.
     */
    private void postImageOnUiThread(final Bitmap bitmap) {
        post(new Runnable() {
            @Override
            public void run() {
                iconView.setImageBitmap(bitmap);
                wardrobeOffersItemPromoImageProgressBar
                        .setVisibility(View.GONE);
            }
        });
    }
}
