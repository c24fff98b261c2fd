package com.ixtenix.engine.popup.library;

/**
 * Hears when the user has thrown the floating view away (dropped it on the trash).
 */
public interface FloatingViewListener {

    /**
     * Called after the floating view and the trash have both been removed from the window.
     */
    void onFinishFloatingView();
}
