/*
 * Reveals a fill bitmap by sliding it from the right under a fixed alpha mask, then draws a shine
 * bitmap on top. show decodes the mask once and decodes the fill and shine when the fill resource
 * id changes. It also copies the mask into the offscreen buffer that onDraw composites into on
 * each frame. onFinishInflate loads the default images without changing visibility. setCompleted
 * drives the reveal, and hide releases every bitmap.
 */
package com.ixtenix.engine.splash;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ixtenix.engine.R;

public class SplashScreenProgressBar extends ImageView {

	private Bitmap mask;
	/**
	 * Zero means nothing is loaded, so the next show decodes everything.
	 */
	private int progressBarResourceId;
	private Bitmap shine;
	private float completedFactor;
	private Bitmap progressBar;
	private Canvas secondC;
	private Bitmap maskedProgress;
	private Paint paint;

	public SplashScreenProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public SplashScreenProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SplashScreenProgressBar(Context context) {
		super(context);
	}

	@Override
	protected void onFinishInflate () {
		super.onFinishInflate();

		show(R.drawable.splash_pb_fill, R.drawable.splash_pb_shine, 0, false);		
	}

	public void show(int progressBarResourceId, int shineId, float completedFactor) {
		show(progressBarResourceId, shineId, completedFactor, true);
	}
	
	public void show(int progressBarResourceId, int shineId, float completedFactor, boolean setVisible)
	{
		if(setVisible) {
			setVisibility(VISIBLE);
		}

		if(mask == null)
			mask = BitmapFactory.decodeResource(getResources(), R.drawable.splash_pb_alpha);

		// With the same id, completedFactor is ignored and nothing is decoded again.
		if(progressBarResourceId != this.progressBarResourceId) {

			this.progressBarResourceId = progressBarResourceId;
			this.completedFactor = completedFactor;

			progressBar = null;
			secondC = null;
			shine = null;

			shine = BitmapFactory.decodeResource(getResources(), shineId);
			progressBar = BitmapFactory.decodeResource(getResources(), progressBarResourceId);
			// The buffer is a mutable copy of the mask, so it matches the mask's size and config,
			// with ARGB_8888 used when the config is null.
			Bitmap.Config conf = mask.getConfig();
			if (mask.getConfig() == null)
				conf = Bitmap.Config.ARGB_8888;
			maskedProgress= mask.copy(conf, true);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if(mask != null && shine != null)
		{
			if(secondC == null)
			{
				secondC = new Canvas(maskedProgress);
				paint = new Paint(Paint.ANTI_ALIAS_FLAG);
				paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
			}

			// The base drawable is painted first, so the masked fill and the shine appear above
			// it.
			super.onDraw(canvas);

			// Example: a 500 px fill at 0.3 gives an offset of 350. The fill is drawn at x = -350,
			// so its rightmost 150 px show at the left of the buffer.
			float offset = progressBar.getWidth() * (1.0f - completedFactor);

			// The buffer is cleared first so that no pixels from the previous frame remain.
			secondC.drawColor(0x0, PorterDuff.Mode.CLEAR);
			secondC.drawBitmap(progressBar, -offset, 0, null);
			// DST_IN keeps the fill only where the mask is opaque.
			secondC.drawBitmap(mask, 0, 0, paint);

			canvas.drawBitmap(maskedProgress, 0, 0, null);
			canvas.drawBitmap(shine, 0, 0, null);
		}
	}

	public void setCompleted(int completable)
	{
		if(completable > 100)
			completable = 100;
		if(completable < 0)
			completable = 0;

		completedFactor = completable / 100.0f;

		invalidate();
	}

	/**
	 * Unlike show, hide does not check the id. It drops all bitmaps, so show must decode the mask
	 * again.
	 */
	public void hide() {
		setVisibility(GONE);

		progressBar = null;
		secondC = null;
		mask = null;
		maskedProgress = null;
		shine = null;
		this.progressBarResourceId = 0;
	}
}
