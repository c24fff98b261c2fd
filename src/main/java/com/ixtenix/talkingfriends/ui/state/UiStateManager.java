package com.ixtenix.talkingfriends.ui.state;

/**
 * Keeps the current UiState: entering a state makes it current, and actions go to the current one.
 */
public class UiStateManager {

    private UiState currentState;

    /** Leaves the current state, enters newState and hands it the action. */
    public void fireAction(UiState newState, UiAction action) {
        // The old state is marked left before the new one is marked entered, so at most one state
        // is entered at a time.
        UiState previous = currentState;
        if (previous != null) {
            previous.setEntered(false);
        }
        currentState = newState;
        newState.setEntered(true);
        newState.onAction(action, null, previous);
    }

    public void fireAction(UiAction action) {
        fireAction(action, null);
    }

    public void fireAction(UiAction action, Object actionObject) {
        // An action sent before any state was entered is an error.
        if (currentState == null) {
            throw new IllegalStateException("No state entered for action " + action);
        }
        // The current state is passed as its own caller, unlike when a state is entered, which
        // gets the previous one.
        currentState.onAction(action, actionObject, currentState);
    }
}
