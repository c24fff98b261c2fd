package com.talvadex.sdk.event;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * An event receiver: its @Subscribe methods, found once by scanSubscriber, handle the published
 * events. Registered receivers are kept in one process-wide list that visit walks.
 */
public class BaseReceiver {

	/**
	 * Called once per registered receiver by visit, with the same event type and params each time.
	 */
	public interface Visitor<T> {
		void visit(T receiver, int eventType, Object... params);
	}

	/** A copy-on-write list, so a receiver may unregister itself while it is being visited. */
	private static final List<BaseReceiver> receivers = new CopyOnWriteArrayList<BaseReceiver>();

	/**
	 * Event id to its subscribers, filled once by scanSubscriber and read by handle, both under
	 * this object's lock.
	 */
	private final Map<Integer, List<IEventDispatcher>> dispatchers = new HashMap<Integer, List<IEventDispatcher>>();
	/**
	 * Volatile so hasScaned can read it without taking the lock.
	 */
	private volatile boolean scanned = false;

	public static void register(BaseReceiver receiver) {
		// Null and a receiver already in the list are ignored, so each receiver is visited once
		// per event.
		if (receiver != null && !receivers.contains(receiver)) {
			receivers.add(receiver);
		}
	}

	public static void unregister(BaseReceiver receiver) {
		receivers.remove(receiver);
	}

	/** Hands the event to every registered receiver, in registration order. */
	public static void visit(Visitor<BaseReceiver> visitor, int eventType, Object[] params) {
		for (BaseReceiver receiver : receivers) {
			visitor.visit(receiver, eventType, params);
		}
	}

	public boolean hasScaned() {
		return scanned;
	}

	/**
	 * Collects the @Subscribe methods of the target's class and its superclasses up to this one.
	 */
	public synchronized void scanSubscriber(Object target) {
		// A second scan would add every subscriber again, and each would then run twice per event.
		if (scanned) {
			return;
		}
		// Walks from the target's class upward and stops before BaseReceiver or Object, whose
		// methods are never scanned.
		for (Class<?> c = target.getClass(); c != null && c != BaseReceiver.class && c != Object.class; c = c.getSuperclass()) {
			for (Method method : c.getDeclaredMethods()) {
				Subscribe subscribe = method.getAnnotation(Subscribe.class);
				if (subscribe == null) {
					continue;
				}
				List<IEventDispatcher> list = dispatchers.get(subscribe.event());
				if (list == null) {
					list = new ArrayList<IEventDispatcher>();
					dispatchers.put(subscribe.event(), list);
				}
				list.add(new MethodDispatcher(target, method));
			}
		}
		scanned = true;
	}

	/** Calls the subscribers of the event; true when at least one ran. */
	protected boolean handle(int eventType, Object... args) {
		List<IEventDispatcher> list;
		synchronized (this) {
			list = dispatchers.get(eventType);
			if (list == null) {
				return false;
			}
			// Subscribers run on a copy, outside the lock, so other threads are not held up while
			// they run.
			list = new ArrayList<IEventDispatcher>(list);
		}
		boolean handled = false;
		for (IEventDispatcher dispatcher : list) {
			// |= rather than ||, so every subscriber runs even after one has handled the event.
			handled |= dispatcher.dispatch(args);
		}
		return handled;
	}
}
