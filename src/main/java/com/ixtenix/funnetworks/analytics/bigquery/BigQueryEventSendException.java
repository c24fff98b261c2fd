package com.ixtenix.funnetworks.analytics.bigquery;

/**
 * Sending events to the backend failed. Unchecked, so it passes out of a database callback and
 * the worker can retry with the fallback URL.
 */
public class BigQueryEventSendException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public BigQueryEventSendException(Exception cause) {
		// Wraps a checked failure so it can be thrown where only unchecked exceptions fit.
		super(cause);
	}
}
