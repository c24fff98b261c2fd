/*
 * Stand-in for the Bee7 SDK's OnEnableChangeListener (com.bee7.sdk.common): told when the SDK
 * turns on or off.
 */
package com.bee7.sdk.common;

public interface OnEnableChangeListener {

	void onEnableChange(boolean enabled);
}
