package com.ixtenix.funnetworks.push;

import android.app.Activity;

/**
 * Takes over push registration from GCM/ADM when set; it reports back through PushHandler's
 * onRegistered/onUnregistered/onError like they do.
 */
public interface PushRegistrationOverride {

	/**
	 * A failure is thrown to the caller; the outcome is not returned but comes through
	 * PushHandler.
	 */
	void register(Activity activity) throws Exception;

	void unregister(Activity activity) throws Exception;
}
