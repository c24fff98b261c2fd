/*
 * Stand-in for the Bee7 SDK's ClaimRewardException (com.bee7.sdk.common): a reward could not be
 * claimed.
 */
package com.bee7.sdk.common;

public class ClaimRewardException extends Exception {

	public ClaimRewardException(String message) {
		super(message);
	}
}
