/*
 * Stand-in for the Bee7 SDK's publisher side (com.bee7.sdk.publisher.Publisher): only the kinds of
 * app offers a game wall can be asked to show.
 */
package com.bee7.sdk.publisher;

public interface Publisher {

	/** ANY: every offer; XPROMO: the vendor's own games; OTHER: other advertisers; NONE: no offers. */
	enum AppOffersType {
		ANY, XPROMO, OTHER, NONE
	}
}
