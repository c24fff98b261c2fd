package com.ixtenix.promo.news;

import android.app.Activity;

/**
 * The manual news pager's soft view: shown classic (from the news button) or non-classic on a
 * placement. The mode is taken when the view goes from hidden to shown.
 */
public abstract class ManualNewsSoftViewHelper extends NewsSoftViewHelper {

    protected boolean nonClassicEnabled;
    protected String placementId;

    public ManualNewsSoftViewHelper(Activity activity, int viewId) {
        super(activity, viewId);
    }

    @Override
    public boolean show() {
        return show(false, null);
    }

    public boolean showNonClassic(String placementId) {
        return show(true, placementId);
    }

    private boolean show(boolean nonClassic, String placement) {
        // While the view is shown, another show keeps the first mode and placement. For example,
        // showNonClassic("x") on a shown classic view stays classic.
        if (!isShown()) {
            nonClassicEnabled = nonClassic;
            placementId = placement;
        }
        return super.show();
    }
}
