package com.ixtenix.funnetworks.push;

/**
 * Hears the outcome of a push registration once the backend has confirmed it.
 */
public interface PushRegistrationObserver {

	void onRegistered(String registrationId);

	void onUnregistered();

	/**
	 * Called instead of onRegistered or onUnregistered when the step fails.
	 */
	void onError(String errorId);
}
