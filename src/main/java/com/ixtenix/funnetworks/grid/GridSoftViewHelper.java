package com.ixtenix.funnetworks.grid;

import android.app.Activity;

/**
 * The grid view's side of the grid: the activity it lives in. GridManager hands it to
 * GridManager.init after each download.
 */
public class GridSoftViewHelper {

	/**
	 * The activity the grid view is shown in; set once.
	 */
	protected final Activity activity;

	public GridSoftViewHelper(Activity activity) {
		this.activity = activity;
	}
}
