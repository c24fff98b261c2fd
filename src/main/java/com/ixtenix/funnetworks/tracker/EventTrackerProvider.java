package com.ixtenix.funnetworks.tracker;

/**
 * Gives access to the app's event tracker (the main activity provides it).
 */
public interface EventTrackerProvider {
    /**
     * Implemented by the main activity, so other code can reach the tracker.
     */
    EventTracker getEventTracker();
}
