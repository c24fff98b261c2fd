package com.talvadex.sdk.event;

/**
 * One subscriber of one event; BaseReceiver.handle ORs the results together.
 */
public interface IEventDispatcher {
	/** Runs the subscriber; false when nothing ran. */
	boolean dispatch(Object... args);
}
