/*
 * Stand-in for the Bee7 SDK's GamewallHeaderCallbackInterface (com.bee7.gamewall.interfaces): the
 * wall header's close button.
 */
package com.bee7.gamewall.interfaces;

public interface GamewallHeaderCallbackInterface {

	void onClose();
}
