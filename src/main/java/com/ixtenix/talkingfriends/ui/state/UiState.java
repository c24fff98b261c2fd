package com.ixtenix.talkingfriends.ui.state;

/**
 * One screen state; UiStateManager enters it and passes it the actions fired while it is current.
 */
public abstract class UiState {

    /**
     * Set only by UiStateManager through package access; true while this is the current state.
     */
    private boolean entered;

    /**
     * Handles an action; callerState is the state that was current when it was fired (the
     * previous one when this state is being entered).
     */
    public abstract void onAction(UiAction action, Object actionObject, UiState callerState);

    public boolean isEntered() {
        return entered;
    }

    void setEntered(boolean entered) {
        this.entered = entered;
    }

    /**
     * Always throws IllegalStateException naming both states, so an action nobody handles fails
     * loudly.
     */
    protected void throwOnUnknownAction(UiAction action, UiState callerState) {
        throw new IllegalStateException("Unknown action " + action + " in state " + getClass().getSimpleName()
                + (callerState == null ? "" : " (from " + callerState.getClass().getSimpleName() + ")"));
    }
}
