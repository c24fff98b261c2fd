/* Stand-in for the VK SDK's VKAccessTokenTracker: told each time the current token changes. */
package com.vk.sdk;

public abstract class VKAccessTokenTracker {

	public abstract void onVKAccessTokenChanged(VKAccessToken oldToken, VKAccessToken newToken);

	public void startTracking() {
		VKAccessToken.addTracker(this);
	}
}
