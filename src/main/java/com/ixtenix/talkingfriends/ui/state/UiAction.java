package com.ixtenix.talkingfriends.ui.state;

/**
 * An action fired at a UiState, e.g. a button press.
 */
public interface UiAction {
}
