/*
 * Stand-in for the Bee7 SDK's OnOfferListener (com.bee7.sdk.publisher): told when an offered app
 * gets connected (installed through the wall) or disconnected, and when a connected one is opened.
 */
package com.bee7.sdk.publisher;

public interface OnOfferListener {

	void onOfferConnected(String appId);

	void onOfferDisconnected(String appId);

	void onConnectedOfferClick(String appId);
}
