/*
 * Draws a horizontal fill bitmap stretched across a fraction of the view width, with an end-line
 * bitmap centred on the fill's right edge and shaped by an alpha mask. show decodes the mask once,
 * and decodes the fill and end-line bitmaps only when the fill resource id changes. onDraw builds
 * its rects, an offscreen canvas over a mutable copy of the end line and a DST_IN paint when it
 * first runs, then redraws from completedFactor. setCompleted, setMax and setMin set that factor
 * between 0 and 1 and invalidate the view. hide releases the bitmaps only for the id currently
 * shown.
 */
package com.ixtenix.engine.splash;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ixtenix.engine.R;

public class HorizontalProgressBar extends ImageView {

	private Bitmap mask;
	private int progressBarResourceId;
	/**
	 * The filled fraction of the width, from 0 to 1.
	 */
	private float completedFactor;
	private Bitmap endingLine;
	/**
	 * A mutable copy of the end line that backs secondC. The mask is composited into it on every
	 * frame.
	 */
	private Bitmap maskedEndingLine;
	private Bitmap progressBar;
	private Canvas secondC; 
	private Rect src, dst;
	private Paint paint;

	public HorizontalProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public HorizontalProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HorizontalProgressBar(Context context) {
		super(context);
	}

	@Override
	protected void onFinishInflate () {
		super.onFinishInflate();

		show(R.drawable.pb_fill, R.drawable.pb_endline, 0);		
	}

	public void show(int progressBarResourceId, int endingLineId, float completedFactor)
	{
		setVisibility(VISIBLE);

		if(mask == null)
			mask = BitmapFactory.decodeResource(getResources(), R.drawable.pb_mask);

		// Calling show with the same id reloads nothing and ignores completedFactor, so the
		// existing fraction is kept.
		if(progressBarResourceId != this.progressBarResourceId) {

			this.progressBarResourceId = progressBarResourceId;
			this.completedFactor = completedFactor;

			endingLine = null;
			progressBar = null;
			maskedEndingLine = null;
			secondC = null;


			endingLine = BitmapFactory.decodeResource(getResources(), endingLineId);
			// getConfig can return null, and ARGB_8888 is used in that case. The copy is mutable
			// so that a Canvas can draw into it.
			Bitmap.Config conf = endingLine.getConfig();
			if (endingLine.getConfig() == null)
				conf = Bitmap.Config.ARGB_8888;
			maskedEndingLine= endingLine.copy(conf, true);


			progressBar = BitmapFactory.decodeResource(getResources(), progressBarResourceId);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// After hide, mask and endingLine are null, so nothing is drawn at all, not even by super.
		if(mask != null && endingLine != null)
		{
			if(secondC == null)
			{
				src = new Rect();
				src.top = 0;
				// Top and bottom come from the view height at the first draw. They are rebuilt
				// only after show or hide resets secondC.
				src.bottom = getHeight();
				src.left = 0;
				dst = new Rect();
				dst.top = src.top;
				dst.bottom = src.bottom;
				dst.left = src.left;

				secondC = new Canvas(maskedEndingLine);

				paint = new Paint(Paint.ANTI_ALIAS_FLAG);
				paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
			}

			// src takes the same fraction of the bitmap width as dst takes of the view width. For
			// example, a 400 px bitmap in a 600 px view at 0.5 gives src.right 200 and dst.right
			// 300.
			src.right = (int)(progressBar.getWidth() * completedFactor);
			dst.right = (int)(getWidth() * completedFactor);

			// The buffer is cleared first, so no alpha from the previous frame is left in it.
			maskedEndingLine.eraseColor(Color.TRANSPARENT);
			secondC.drawBitmap(endingLine, 0, 0, null);

			// This x value centres the end line on the fill edge. For example, with dst.right 300
			// and a 20 px line, endingLineX is 290. The mask is shifted by the same amount so it lines up
			// with view coordinates.
			float endingLineX = dst.right - endingLine.getWidth() / 2.0f;
			// DST_IN keeps end-line pixels only where the mask has alpha.
			secondC.drawBitmap(mask, -endingLineX, 0, paint);

			canvas.drawBitmap(progressBar, src, dst, null);
			canvas.drawBitmap(maskedEndingLine, endingLineX, 0, null);

			// The ImageView's own drawable is painted over the bar.
			super.onDraw(canvas);
		}
	}

	public void setCompleted(int completable)
	{
		// Clamps the value to the range 0 to 100. For example, 150 becomes a factor of 1.0 and -5
		// becomes 0.
		if(completable > 100)
			completable = 100;
		if(completable < 0)
			completable = 0;

		completedFactor = completable / 100.0f;

		invalidate();
	}

	public void setMax()
	{
		completedFactor = 1;

		invalidate();
	}

	public void setMin() {
		completedFactor = 0;

		invalidate();
	}

	public void hide(int progressBarResourceId) {
		if(progressBarResourceId == this.progressBarResourceId)
		{
			setVisibility(GONE);
			
			endingLine = null;
			progressBar = null;
			secondC = null;
			mask = null;
			src = null;
			// Resetting the id to 0 makes the next show reload every bitmap.
			this.progressBarResourceId = 0;
		}
	}

	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);			
	}
}
