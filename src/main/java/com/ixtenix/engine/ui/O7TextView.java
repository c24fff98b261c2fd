/*
 * TextView that fits its text size to its measured box and draws an outline behind the fill.
 * onMeasure runs resizeText, which searches pixel sizes with trial StaticLayouts in calcSize and
 * can shrink the result for multi-line text; then initPaint rebuilds the fill and outline paints
 * from the current size, color, typeface and the shadow values that setShadowLayer records as
 * stroke width and color. onDraw lays the text out twice, outline then fill, inside the padding,
 * unless setUseShadow(true) hands drawing back to TextView.
 */
package com.ixtenix.engine.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.TextView;

import org.springframework.util.Assert;

/**
 * TextView with better text size resize logic.
 */

public class O7TextView extends TextView {

    /**
     * Shared by calcHeight and onDraw so the heights used for fitting match the drawn layout.
     */
    private static final float spacingMult = 1.0f;

    private static final float spacingAdd = 0.0f;

    private static final boolean includePadding = true;

    /**
     * Pixel bounds applied by calcSize; the defaults leave only a 1px floor.
     */
    private float minTextSize = 1.0f;

    private float maxTextSize = Float.MAX_VALUE;

    private Paint.Join strokeJoin;

    private TextPaint textPaint;
    private TextPaint textPaintOutline;
    /**
     * Null until initPaint copies it from the TextView's own layout.
     */
    private Layout.Alignment alignment;
    private boolean useShadow;
    /**
     * Fill color: captured after inflation and kept in step by setTextColor.
     */
    private int color;
    /**
     * Both come from setShadowLayer, which this class reads as an outline stroke.
     */
    private float strokeWidth;
    private int strokeColor;
    private StaticLayout staticLayoutText;
    private StaticLayout staticLayoutOutline;
    /**
     * Last fitted size in pixels; zero means no fit yet, so the size from XML is the starting
     * point.
     */
    private float originalTextSize;

    private boolean multiLineDownScale = false;
    /**
     * Only used once configureMultiLineDownScale has switched the feature on.
     */
    private int multiLineDownScaleLineLimit = Integer.MAX_VALUE;
    private float multiLineDownScaleFactor = 1.0f;

    public O7TextView(Context context) {
        super(context);

        strokeJoin = Paint.Join.ROUND;
        alignment = null;
    }

    public O7TextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        strokeJoin = Paint.Join.ROUND;
        alignment = null;

    }

    public O7TextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        strokeJoin = Paint.Join.ROUND;
        alignment = null;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        color = this.getCurrentTextColor();
        initPaint();
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The fit runs after super so a measured size exists, and the paints are rebuilt after it
        // to carry the new text size.
        resizeText();
        initPaint();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Shadow mode draws through TextView and its shadow layer; otherwise the text is drawn
        // twice by hand.
        if (useShadow) {
            super.onDraw(canvas);
        } else {
            // The text sits inside the padding, as in the size fit.
            int width = this.getMeasuredWidth() - (this.getPaddingLeft() + this.getPaddingRight());

            // The outline is drawn first so the fill covers the inner half of the stroke.
            staticLayoutOutline = new StaticLayout(this.getText(), textPaintOutline, width, alignment,
                    spacingMult, spacingAdd, includePadding);

            staticLayoutText = new StaticLayout(this.getText(), textPaint, width, alignment, spacingMult,
                    spacingAdd, includePadding);

            canvas.save();
            canvas.translate(this.getPaddingLeft(), this.getPaddingTop());
            staticLayoutOutline.draw(canvas);
            staticLayoutText.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    public void setTextColor(int argb) {
        super.setTextColor(argb);
        // Stored for the fill paint, which only picks it up on the next initPaint.
        this.color = argb;
    }

    @Override
    public void setShadowLayer(float radius, float dx, float dy, int color) {
        super.setShadowLayer(radius, dx, dy, color);
        // Radius doubles as stroke width: SplashView passes 3dp here for a 3dp outline.
        strokeWidth = radius;
        strokeColor = color;
    }

    private void initPaint() {
        // Paints are made once and every property is refreshed on each call, so size, color and
        // stroke changes take effect.
        if (textPaint == null) {
            textPaint = new TextPaint();
        }
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(getTextSize());
        textPaint.setColor(color);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTypeface(this.getTypeface());

        if (textPaintOutline == null) {
            textPaintOutline = new TextPaint();
        }
        textPaintOutline.setAntiAlias(true);
        textPaintOutline.setTextSize(getTextSize());
        textPaintOutline.setColor(strokeColor);
        textPaintOutline.setStyle(Paint.Style.STROKE);
        textPaintOutline.setTypeface(this.getTypeface());
        textPaintOutline.setStrokeWidth(strokeWidth);

        if(strokeJoin == null) {
            strokeJoin = Paint.Join.ROUND;
        }

        textPaintOutline.setStrokeJoin(strokeJoin);

        if(this.getLayout() != null) {
            alignment = this.getLayout().getAlignment();
        }
    }


    public void resizeText() {
        // Start from the last fitted size so each fit grows or shrinks from it.
        if(originalTextSize != 0) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, originalTextSize);
        }

        final String text = getText().toString();

        if (text.length() == 0) {
            return;
        }

        int targetWidth = getMeasuredWidth();
        int targetHeight = getMeasuredHeight();

        // With wrap_content and a background, the fit targets the background's intrinsic size
        // instead of the measured size.
        if(this.getLayoutParams().width == ViewGroup.LayoutParams.WRAP_CONTENT && this.getBackground() != null) {
            targetWidth = this.getBackground().getIntrinsicWidth();
        }

        if(this.getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT && this.getBackground() != null) {
            targetHeight = this.getBackground().getIntrinsicHeight();
        }

        // Not yet measured or no room: the size is left as is.
        if (targetWidth == 0 || targetHeight == 0) {
            return;
        }

        // Get the desired text size
        float textSize = calcSize(text, targetWidth, targetHeight);

        // Uses the line count of the current layout. With limit 3 and factor 0.75, a fitted 40px
        // becomes 30px when the text has 3 or more lines.
        if(multiLineDownScale && getLineCount() >= multiLineDownScaleLineLimit) {
            textSize *= multiLineDownScaleFactor;
        }

        this.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        // getTextSize returns pixels, matching the COMPLEX_UNIT_PX passed above.
        this.originalTextSize = this.getTextSize();
    }

    /**
     * Steps the size one pixel at a time. Growing stops at the first size whose height exceeds the
     * padded target and returns one less: from 20px, with heights 95 at 21 and 101 at 22 against a
     * target of 100, it returns 21, capped at maxTextSize. Shrinking returns the first size that
     * fits, floored at minTextSize. An exact match is clamped to both bounds.
     */
    private float calcSize(final String text, final int targetWidth, final int targetHeight) {
        float textSize = this.getTextSize();
        final int targetHeightPadded = targetHeight - (this.getPaddingTop() + this.getPaddingBottom());
        // Max width for the text
        final int textMaxWidth = targetWidth - (this.getPaddingLeft() + this.getPaddingRight());

        // Get the height for the desired text size on the desired lines
        int size = calcHeight(textSize, textMaxWidth, text);

        // If the text height differs from the target, grow or shrink it
        if (size != targetHeightPadded) {
            if (size < targetHeightPadded) {
                // If the text is bellow the needed size we need to enlarge it until done
                do {
                    textSize++;

                    if (textSize > maxTextSize) {
                        return maxTextSize;
                    }

                    size = calcHeight(textSize, textMaxWidth, text);
                } while (size <= targetHeightPadded);

                return textSize - 1;
            } else {
                do {
                    textSize--;

                    if (textSize <= minTextSize) {
                        return minTextSize;
                    }

                    size = calcHeight(textSize, textMaxWidth, text);
                } while (size > targetHeightPadded);

                return textSize;
            }
        }

        // If the given text already fits in the given size just use size
        if(textSize >= maxTextSize) {
            return maxTextSize;
        } else if(textSize <= minTextSize) {
            return minTextSize;
        }

        return textSize;
    }

    private int calcHeight(float textSize, int width, CharSequence source) {
        // Copies the view's paint so probing sizes never changes the paint used to draw.
        TextPaint myTextPaint = new TextPaint(this.getPaint());
        myTextPaint.setTextSize(textSize);

        StaticLayout textSample = new StaticLayout(source, myTextPaint, width, Layout.Alignment.ALIGN_NORMAL, spacingMult,
                spacingAdd, includePadding);
        return textSample.getHeight();
    }

    public void configureMultiLineDownScale(int lineLimit, float scaleRatio) {
        // Stays on once set; nothing here turns it off.
        this.multiLineDownScale = true;
        this.multiLineDownScaleLineLimit = lineLimit;
        this.multiLineDownScaleFactor = scaleRatio;
    }

    /**
     * Set the lower text size limit
     */
    public void setMinTextSize(final float minTextSize) {
        // Spring's Assert.state throws IllegalStateException on a false condition. A relayout is
        // requested only if the current size is below the new floor, so the next measure re-fits.
        Assert.state(minTextSize > 0, "minTextSize must be > 0");
        Assert.state(minTextSize <= maxTextSize, "minTextSize must be <= max text size");
        this.minTextSize = minTextSize;
        if(getTextSize() < minTextSize) {
            requestLayout();
            invalidate();
        }
    }

    public float getMinTextSize() {
        return minTextSize;
    }

    /**
     * Set the upper text size limit
     */
    public void setMaxTextSize(final float maxTextSize) {
        Assert.state(maxTextSize >= minTextSize, "maxTextSize must be >= min text size");
        this.maxTextSize = maxTextSize;
        if(getTextSize() > maxTextSize) {
            requestLayout();
            invalidate();
        }
    }

    public float getMaxTextSize() {
        return maxTextSize;
    }

    /**
     * Use shadow for text outlining instead of a solid color stroke.
     */
    public void setUseShadow(boolean useShadow) {
        // Read only in onDraw, which this call does not trigger.
        this.useShadow = useShadow;
    }

}
