/*
 * Publishes an event by its integer id, with optional arguments.
 */
package com.talvadex.sdk.event;

public interface IEventPublisher {
	void publish(int eventType, Object... params);
}
