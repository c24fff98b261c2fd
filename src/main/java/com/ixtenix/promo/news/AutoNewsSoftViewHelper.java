package com.ixtenix.promo.news;

import android.app.Activity;

/** The auto news pager's soft view. */
public abstract class AutoNewsSoftViewHelper extends NewsSoftViewHelper {

    /**
     * Only passes the activity and the view id on.
     */
    public AutoNewsSoftViewHelper(Activity activity, int viewId) {
        super(activity, viewId);
    }
}
