/*
 * Header bar for the offers screens. It shows either a title or a gold-coin balance line with an
 * optional "Get more" button, plus close and back buttons. After inflation it looks up its child
 * views. init then saves the status line's original padding and installs touch listeners that fire
 * actions on the shared UiStateManager only while the header is enabled, which onActivate and
 * onDeactivate toggle. Switching between balance and title also changes which action the close
 * button sends.
 */
package com.ixtenix.talkingfriends.gui.view.wardrobe.offers.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtenix.funnetworks.ui.event.ActivateListener;
import com.ixtenix.funnetworks.ui.event.ButtonOnActionTouchListener;
import com.ixtenix.talkingfriends.gui.view.wardrobe.offers.R;
import com.ixtenix.talkingfriends.gui.view.wardrobe.offers.WardrobeAction;
import com.ixtenix.talkingfriends.ui.state.UiStateManager;

import java.text.NumberFormat;

public class WardrobeHeaderView extends RelativeLayout implements ActivateListener {

    private TextView headerText;

    private View priceLineLayout;
    private View priceLineStatus;
    private TextView currentGoldCoinsBalance;
    private TextView buttonGetMore;
    private ImageView closeButton;
    private View spacerView;
    private ImageView backButton;
    /**
     * Action fired by the close button: BACK after showCurrentGoldCoinsBalance, CLOSE after
     * hideCurrentGoldCoinsBalance.
     */
    private WardrobeAction closeAction = WardrobeAction.BACK;

    public WardrobeHeaderView(Context context) {
        super(context);
    }

    public WardrobeHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WardrobeHeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        headerText = (TextView) findViewById(R.id.wardrobeHeaderText);

        priceLineLayout = findViewById(R.id.wardrobeHeaderCurrencyLayout);
        priceLineStatus = findViewById(R.id.wardrobeHeaderCurrencyStatus);
        currentGoldCoinsBalance = (TextView) findViewById(R.id.wardrobeHeaderCurrencyTextCurrentAmount);
        buttonGetMore = (TextView) findViewById(R.id.wardrobeHeaderButtonGetMore);

        closeButton = (ImageView) findViewById(R.id.wardrobeHeaderCloseButton);
        backButton = (ImageView) findViewById(R.id.wardrobeHeaderBackButton);
        spacerView = findViewById(R.id.wardrobeSpacer);

        // isInEditMode is true only in the layout editor preview, where the balance line and a
        // sample amount are filled in for display.
        if (isInEditMode()) {
            /*
             * show gold coin and buy more
             */
            showCurrentGoldCoinsBalance(true);
            currentGoldCoinsBalance.setText("150.000.000");
        }
    }

    public void init(final UiStateManager stateManager) {
        // The padding is saved once here so showButtonGetMore can widen the right padding and
        // later restore it from these values. Until init runs they are zero.
        priceLineStatusPaddingBottom = priceLineStatus.getPaddingBottom();
        priceLineStatusPaddingLeft = priceLineStatus.getPaddingLeft();
        priceLineStatusPaddingRight = priceLineStatus.getPaddingRight();
        priceLineStatusPaddingTop = priceLineStatus.getPaddingTop();

        findViewById(R.id.wardrobeHeaderTopBar).setOnTouchListener(
                new OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        /*
                         * this prevents clicking "through" the header view
                         */
                        return true;
                    }
                });

        closeButton.setOnTouchListener(new ButtonOnActionTouchListener() {

            @Override
            public void onRelease(View view, MotionEvent event) {
                super.onRelease(view, event);

                // Each button fires only while the header is enabled, so a deactivated header
                // ignores releases. closeAction is read at release time, so a later mode switch
                // changes what this listener sends.
                if (WardrobeHeaderView.this.isEnabled()) {
                    stateManager.fireAction(closeAction);
                }
            }
        });

        backButton.setOnTouchListener(new ButtonOnActionTouchListener() {

            @Override
            public void onRelease(View view, MotionEvent event) {
                super.onRelease(view, event);

                if (WardrobeHeaderView.this.isEnabled()) {
                    stateManager.fireAction(WardrobeAction.BACK);
                }
            }
        });

        buttonGetMore.setOnTouchListener(new ButtonOnActionTouchListener() {

            @Override
            public void onRelease(View view, MotionEvent event) {
                super.onRelease(view, event);

                if (WardrobeHeaderView.this.isEnabled()) {
                    stateManager.fireAction(WardrobeAction.OPEN_BUY_GC);
                }
            }
        });
    }

    @Override
    public void onActivate() {
        this.setEnabled(true);
    }

    @Override
    public void onDeactivate() {
        this.setEnabled(false);
    }

    public void setHeaderText(String text) {
        headerText.setText(text);
    }

    /**
     * NumberFormat.getInstance uses the default locale; for example, 1500000 shows as 1,500,000 in
     * English and 1.500.000 in German.
     */
    public void setCurrentGoldCoinsBalance(int currentBalance) {
        /*
         * localize it so you can spot your thousands
         */
        currentGoldCoinsBalance.setText(NumberFormat.getInstance().format(currentBalance));
    }

    private void hideBackButton() {
        backButton.setVisibility(View.GONE);
    }

    public void showCloseButton() {
        closeButton.setVisibility(View.VISIBLE);
    }

    public void hideCloseButton() {
        closeButton.setVisibility(View.GONE);
    }

    public void hideCurrencyLayout() {
        priceLineLayout.setVisibility(View.GONE);
    }

    /**
     * Puts the title in place of the spacer. INVISIBLE hides the back button but keeps its space
     * in the layout.
     */
    public void showHeaderText() {
        spacerView.setVisibility(View.GONE);
        headerText.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Switches to balance mode: close now fires BACK, the back button is removed, and the title
     * gives way to the balance line.
     */
    public void showCurrentGoldCoinsBalance(boolean showButtonGetMore) {
        closeAction = WardrobeAction.BACK;
        hideBackButton();
        headerText.setVisibility(View.GONE);
        priceLineLayout.setVisibility(View.VISIBLE);
        showButtonGetMore(showButtonGetMore);
    }

    public void hideCurrentGoldCoinsBalance() {
        closeAction = WardrobeAction.CLOSE;
        priceLineLayout.setVisibility(View.GONE);
        headerText.setVisibility(View.VISIBLE);
    }

    /**
     * The button is shifted left by half its background width so it overlaps the status line, and
     * the status line's right padding grows by the same amount. For example, a 60 px background
     * gives a -30 px left margin and 30 px of extra padding. Both branches start from the saved
     * padding, so repeated calls never stack the extra width.
     */
    private void showButtonGetMore(boolean show) {
        if (show) {
            buttonGetMore.setVisibility(View.VISIBLE);

            Drawable bg = buttonGetMore.getBackground();
            
            int crossDraw = bg.getIntrinsicWidth() / 2;

            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) buttonGetMore.getLayoutParams();
            lp.leftMargin = - crossDraw;
            
            /*
             * when displaying "Get more" we also need to change the
             * padding of priceLineStatus, else the "Get More" is 
             * overlaping the text
             */
            priceLineStatus.setPadding(priceLineStatusPaddingLeft,
                    priceLineStatusPaddingTop, priceLineStatusPaddingRight + crossDraw,
                    priceLineStatusPaddingBottom);
        } else {
            buttonGetMore.setVisibility(View.GONE);

            
            /*
             * when not displaying "Get more" we also need to change back the
             * padding of priceLineStatus
             */
            priceLineStatus.setPadding(priceLineStatusPaddingLeft,
                    priceLineStatusPaddingTop, priceLineStatusPaddingRight,
                    priceLineStatusPaddingBottom);
        }

    }

    /**
     * Only changes whether the balance line is clickable; this class attaches no click listener to
     * it.
     */
    public void setPriceLineClickable(boolean clickable) {
        priceLineLayout.setClickable(clickable);

    }

    /**
     * Original padding of the status line, saved in init and used by showButtonGetMore.
     */
    private int priceLineStatusPaddingBottom;
    private int priceLineStatusPaddingLeft;
    private int priceLineStatusPaddingRight;
    private int priceLineStatusPaddingTop;
}
