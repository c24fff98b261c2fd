package com.ixtenix.talkingfriends.gui.view.wardrobe.offers;

import com.ixtenix.talkingfriends.ui.state.UiAction;

/**
 * Actions of the wardrobe offers screen.
 */
public enum WardrobeAction implements UiAction {
    /**
     * Sent through UiStateManager.fireAction while a wardrobe offers state is current.
     */
    BACK, CLOSE, OFFER_CLICK, FORWARD, OPEN_BUY_GC
}
