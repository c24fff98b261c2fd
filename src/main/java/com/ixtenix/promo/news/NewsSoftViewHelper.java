package com.ixtenix.promo.news;

import android.app.Activity;

import com.ixtenix.funnetworks.ui.AbstractSoftViewHelper;
import com.ixtenix.funnetworks.util.Logger;

/**
 * The shown/hidden state of a news pager over the engine. hide() marks the view hidden before
 * hideImpl runs, so a close that comes back into hide() does nothing the second time. Back hides
 * the news.
 */
public abstract class NewsSoftViewHelper extends AbstractSoftViewHelper {

    private static final String TAG = "NewsSoftViewHelper";

    protected final Activity activity;
    protected final int viewId;

    public NewsSoftViewHelper(Activity activity, int viewId) {
        this.activity = activity;
        this.viewId = viewId;
    }

    /** Takes the pager off the screen. */
    public abstract void hideImpl();

    @Override
    protected void showInternal() {
        Logger.debug(TAG, getClass().getSimpleName() + " shows view " + viewId);
    }

    @Override
    protected void hideInternal() {
        hideImpl();
    }

    @Override
    protected void cancelInternal() {
        Logger.debug(TAG, getClass().getSimpleName() + " cancelled");
    }

    @Override
    protected boolean canShowInternal() {
        // Nothing is shown once the activity is finishing.
        return !activity.isFinishing();
    }

    @Override
    protected boolean onBackPressedInternal() {
        // Back always closes the news here, and true reports the press as handled.
        hide();
        return true;
    }
}
