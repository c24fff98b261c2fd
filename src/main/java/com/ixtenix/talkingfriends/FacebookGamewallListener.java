package com.ixtenix.talkingfriends;

/**
 * Told when a FacebookGamewallAdsSource request has finished: some ads loaded, or none.
 */
public interface FacebookGamewallListener {

	void onAdsLoaded();

	/**
	 * error is the last failed ad's message, or "no ads requested" when the count was 0.
	 */
	void onAdsFailed(String error);
}
