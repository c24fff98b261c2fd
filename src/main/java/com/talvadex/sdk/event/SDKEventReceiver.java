/*
 * Receiver base whose handle is final, so subclasses can only add subscriber methods.
 */
package com.talvadex.sdk.event;

public class SDKEventReceiver extends BaseReceiver{

	@Override
	protected final boolean handle(int eventType, Object... args) {
		return super.handle(eventType, args);
	}

}
