/*
 * Splash screen layout that, once inflated, looks up its child views and gives the tip text an
 * optional font from the app assets. Callers then set the tip, of which only the first non-empty
 * one is applied, and push load progress, which also reveals the logo and progress bar, before
 * hiding the view. A callback registered with setOnFirstDrawCallback runs on the next onDraw and
 * is then dropped, and every touch that reaches the view is consumed.
 */
package com.ixtenix.engine.splash;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtenix.engine.R;
import com.ixtenix.engine.ui.O7TextView;
import com.ixtenix.funnetworks.util.Logger;
import com.ixtenix.funnetworks.util.Util;

public class SplashView extends RelativeLayout {

    /**
     * These text views, like the components below, stay null until onFinishInflate runs, so the
     * setters must only be called on an inflated view.
     */
    private TextView chineseWarningText;
    private TextView appNameTranslation;
    private TextView splashViewLogoTranslation;
    /**
     * One-shot: onDraw runs it once and then clears it.
     */
    private OnSplashDrawCallback callback;

    public SplashView(Context context) {
        super(context);
    }

    public SplashView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SplashView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    /**
     * Components.
     */

    private ImageView splashViewImage;
    private O7TextView splashViewTip;
    /**
     * Set after the first non-empty tip is applied; later setSplashTip calls then do nothing.
     */
    private boolean splashTipShown = false;
    private ImageView splashViewLogo;
    private SplashScreenProgressBar splashViewProgressBar;

    /**
     * Called when inflation is finished.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        splashViewImage = (ImageView) findViewById(R.id.splashViewImage);
        splashViewTip = (O7TextView) findViewById(R.id.splashViewTip);
        splashViewLogo = (ImageView) findViewById(R.id.splashViewLogo);
        splashViewProgressBar = (SplashScreenProgressBar) findViewById(R.id.splashViewProgressBar);
        appNameTranslation = (TextView) findViewById(R.id.appNameTranslation);
        chineseWarningText = (TextView) findViewById(R.id.chineseWarningText);
        splashViewLogoTranslation = (TextView) findViewById(R.id.splashViewLogoTranslation);

        // An empty font name keeps the layout's typeface; a font that fails to load from assets
        // only has its stack trace printed, with the same result.
        String fontFile = getContext().getResources().getString(R.string.splash_screen_text_font);

        if (fontFile != null && !fontFile.isEmpty()) {
            try {
                Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), fontFile);
                splashViewTip.setTypeface(typeface);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static boolean isNullOrEmpty(String checkString) {
        // Length is never negative, so this is true exactly for null or an empty string.
        return checkString == null || checkString.length() <= 0;
    }

    public void setSplashAppNameTranslationColor(Integer hexColor) {
        if (hexColor != null) {
            // Forces full opacity: 0x336699 becomes 0xFF336699, and any alpha bits passed in are
            // overwritten with FF. A null color leaves the current one.
            Integer color = 0xFF000000 | hexColor;
            appNameTranslation.setTextColor(color);
        }
    }

    public void setSplashTTFLogoTranslationColor(Integer hexColor) {
        if (hexColor != null) {
            Integer color = 0xFF000000 | hexColor;
            splashViewLogoTranslation.setTextColor(color);
        }
    }

    public void setSplashTip(final String splashTip) {
        setSplashTip(splashTip, null);
    }

    public void setSplashTip(final String splashTip, Integer hexColor) {
        setSplashTip(splashTip, hexColor, null);
    }

    public void setSplashTip(final String splashTip, Integer hexColor, Integer hexColorOutline) {
        setSplashTip(splashTip, hexColor, hexColorOutline, false);
    }

    /**
     * Null colors keep the current tip color or clear the outline, and useShadowInsteadOfOutline
     * only matters when an outline color is given.
     */
    public void setSplashTip(final String splashTip, Integer hexColor, Integer hexColorOutline, boolean useShadowInsteadOfOutline) {
        Logger.debug("SplashView debug SplashView.setSplashTip() 1 called with " + splashTip +
                ", hexColor = " + hexColor + ", hexColorOutline = " + hexColorOutline);
        if (!isNullOrEmpty(splashTip) && !splashTipShown) {
            Logger.debug("SplashView debug SplashView.setSplashTip() 2 called with " + splashTip);
            // Counts explicit lines; split drops trailing empty pieces, so "a\nb" gives 2 and
            // "a\n" gives 1.
            int lines = splashTip.split("\n").length;

            // text laid out on three or more lines is scaled down, unless the tip has exactly three lines
            splashViewTip.configureMultiLineDownScale(3, lines == 3 ? 1.0f : 0.75f);

            splashViewTip.setMaxLines(lines);
            splashViewTip.setText(splashTip);
            if (hexColor != null) {
                Integer color = 0xFF000000 | hexColor;
                splashViewTip.setTextColor(color);
            }
            if (hexColorOutline != null) {
                Integer colorOutline = 0xFF000000 | hexColorOutline;
                // O7TextView reads the shadow radius as its outline stroke width, so this gives a
                // 3dp outline.
                float strokeWidth = Util.convertDpToPx(getContext().getResources().getDisplayMetrics(), 3);
                if(useShadowInsteadOfOutline) {
                    strokeWidth = Util.convertDpToPx(getContext().getResources().getDisplayMetrics(), 1);
                    // Shadow mode makes O7TextView fall back to normal TextView drawing, giving a
                    // 1dp-radius shadow shifted 4 pixels down.
                    splashViewTip.setUseShadow(true);
                    splashViewTip.setShadowLayer(strokeWidth, 0, 4, colorOutline);
                } else {
                    splashViewTip.setShadowLayer(strokeWidth, 0, 0, colorOutline);
                }
            } else {
                // Zero radius and color also reset O7TextView's stroke width and color, removing
                // the outline.
                splashViewTip.setShadowLayer(0, 0, 0,0);
            }
            splashViewTip.setVisibility(RelativeLayout.VISIBLE);
            splashTipShown = true;
        }
    }

    public void setSplashProgress(final float percentage) {
        splashViewLogo.setVisibility(View.VISIBLE);
        splashViewProgressBar.setVisibility(View.VISIBLE);
        // A fraction such as 0.427f becomes 42, the cast truncating.
        splashViewProgressBar.setCompleted((int) (percentage * 100));

        // The translation views are swapped only when the warning text has content.
        if (!TextUtils.isEmpty(chineseWarningText.getText())) {
            appNameTranslation.setVisibility(View.GONE);
            chineseWarningText.setVisibility(View.VISIBLE);
            splashViewLogoTranslation.setVisibility(View.VISIBLE);
        }
    }

    public void hideNow() {
        Logger.debug("");
        setVisibility(View.GONE);
    }

    public boolean isVisible() {
        // isShown is true only if this view and all its ancestors are visible and it is attached
        // to a window.
        return isShown();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (callback != null) {
            callback.execute();
            callback = null;
        }
    }

    public void setOnFirstDrawCallback(OnSplashDrawCallback callback) {
        this.callback = callback;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    public interface OnSplashDrawCallback {
        void execute();
    }
}
