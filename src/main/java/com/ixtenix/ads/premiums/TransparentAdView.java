package com.ixtenix.ads.premiums;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.ixtenix.ads.premiums.listeners.TransparentAdViewListener;

import java.util.Set;

/**
 * Default version in which every method is a no-op.
 */
public class TransparentAdView {

	public TransparentAdView(final Context context, final TransparentAdViewListener listener) {

		//EMPTY DEFAULT VERSION

	}

	/**
	 * Always inactive, so callers that test this before closing or hiding never reach those paths.
	 */
	public boolean isActive() { //EMPTY DEFAULT VERSION
		return false;
	}

	public void close(final View v) { //EMPTY DEFAULT VERSION
	}

	public void close() { //EMPTY DEFAULT VERSION
	}

	public void showAd(final String position) { //EMPTY DEFAULT VERSION
	}

	public void hideAd() { //EMPTY DEFAULT VERSION
	}

	/**
	 * Returns null for both age groups; callers must handle a missing unit id.
	 */
	public String getProviderUnitID(final boolean is13Plus) { //EMPTY DEFAULT VERSION
		return null;
	}

	public String getProviderKeywords(final boolean is13Plus) { //EMPTY DEFAULT VERSION
		return null;
	}

	public void setKeywords(String keywords) { //EMPTY DEFAULT VERSION

	}

	public boolean isTransparent() {
	    return false;
	}

	/**
	 * Returns null, not an empty set, so callers iterating the result must check for null first.
	 */
	public Set<String> getPositions() { // EMPTY DEFAULT VERSION
        return null;
    }

    public void removeAd() {

    }

    public void setAdUnitId(String adUnitId) {
    }

    public void mark13Plus(boolean mark13Plus) {

    }

	public void setTheme(int theme) {

	}

	public void setRootListener(Activity rootListener) {}
	public void clearRootListener(Activity rootListener) {}

	public boolean is13Plus() {
		return false;
	}

	public boolean isPositionInKeywords(String position) {
		return  false;
	}

	public void loadAd() {

	}
}
