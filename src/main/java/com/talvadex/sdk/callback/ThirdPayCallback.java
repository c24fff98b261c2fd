package com.talvadex.sdk.callback;

/**
 * The server's answer to which payment route an order takes.
 */
public interface ThirdPayCallback {
	/** Pay through the platform's own payment. */
	void torvidorPay();

	/** Pay through the channel, with the order id the server created. */
	void thirdPay(String orderIdOnService);
}
