/* Stand-in for the VK SDK's VKError: an SDK code (negative) or the VK API's error code. */
package com.vk.sdk.api;

public class VKError {
	public static final int VK_API_ERROR = -101;
	public static final int VK_CANCELED = -102;
	/** The VK API's code for a request without a valid user authorization. */
	public static final int API_AUTHORIZATION_FAILED = 5;

	public int errorCode;
	public String errorMessage;
	public String errorReason;

	public VKError(int errorCode) {
		this.errorCode = errorCode;
		this.errorMessage = errorCode == VK_CANCELED ? "Operation was canceled" : null;
		this.errorReason = errorCode == VK_CANCELED ? "user_denied" : null;
	}

	public VKError(int errorCode, String errorMessage) {
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
	}

	@Override
	public String toString() {
		return "VKError (" + errorCode + "): " + errorMessage;
	}
}
