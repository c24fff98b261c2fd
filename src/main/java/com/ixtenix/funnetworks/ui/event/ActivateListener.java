package com.ixtenix.funnetworks.ui.event;

/**
 * A view that is told when its screen becomes the active one and when it stops being so.
 */
public interface ActivateListener {
	/**
	 * Each call is paired with a later onDeactivate.
	 */
	void onActivate();

	void onDeactivate();
}
