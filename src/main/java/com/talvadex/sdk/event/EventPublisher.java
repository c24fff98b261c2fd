/*
 * Singleton that publishes an event by visiting the receivers that BaseReceiver keeps. On a
 * receiver's first visit its subscriber methods are scanned, and then it handles the event type
 * and arguments.
 */
package com.talvadex.sdk.event;

public class EventPublisher implements IEventPublisher {
	private static class SingletonHolder {
		private static EventPublisher instance = new EventPublisher();
	}

	public static EventPublisher instance() {
		return SingletonHolder.instance;
	}

	private BaseReceiver.Visitor<BaseReceiver> mVisitor = new BaseReceiver.Visitor<BaseReceiver>() {
		@Override
		public void visit(BaseReceiver receiver, int eventType, Object... params) {
			if (!receiver.hasScaned()) {
				receiver.scanSubscriber(receiver);
			}

			receiver.handle(eventType, params);
		}
	};

	@Override
	public void publish(int eventType, Object... params) {
		BaseReceiver.visit(mVisitor, eventType, params);
	}
}
