/*
 * Starts an endless pulse on a view by scaling X and Y together from 1 to a factor and back, one
 * second per cycle. The short overload uses a 400 ms delay and a factor of 1.25.
 */
package com.ixtenix.promo.news.ui;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

public final class AnimationUtil {
	
	public static void pulseXYInfiniteAnimation(View view) {
		pulseXYInfiniteAnimation(view, 400, 1.25f);
	}
	
	public static void pulseXYInfiniteAnimation(View view, int startDelay, float scaleFactor) {
		AnimatorSet pulseAnimatorSet = new AnimatorSet();
		
		ObjectAnimator pulseX = ObjectAnimator.ofFloat(view, "scaleX", 1f, scaleFactor, 1f);
		pulseX.setRepeatCount(ObjectAnimator.INFINITE);
		pulseX.setDuration(1000);
		
		ObjectAnimator pulseY = ObjectAnimator.ofFloat(view, "scaleY", 1f, scaleFactor, 1f);
		pulseY.setRepeatCount(ObjectAnimator.INFINITE);
		pulseY.setDuration(1000);
		
		// Both animators run in one set so the two axes stay in step and share the start delay.
		pulseAnimatorSet.playTogether(pulseX, pulseY);
        pulseAnimatorSet.setStartDelay(startDelay);
		pulseAnimatorSet.start();
	}
	
}
