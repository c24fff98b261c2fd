package com.ixtenix.ads.interfaces;

/**
 * Where the ads library logs its events: an event id, its group, and key/value pairs.
 */
public interface O7EventLogger {
    /**
     * params alternate key and value; an empty array means the event has no parameters.
     */
    void logEvent(String eventId, String groupId, String... params);
}
