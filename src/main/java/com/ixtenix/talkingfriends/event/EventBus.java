/*
 * Maps each event id to an ordered list of listeners. Adding and removing lock the bus; firing
 * copies the list under that lock, then calls each listener outside it, passing the payload on
 * unchanged.
 */
package com.ixtenix.talkingfriends.event;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Process-wide event bus: listeners register per event id (see CommonEvents) and are called
 * synchronously, in registration order, on the thread that fires the event.
 */
public class EventBus {
	/**
	 * Created lazily on the first getInstance call, under the class lock, so concurrent first
	 * calls share one bus.
	 */
	private static EventBus instance;

	private final Map<Integer, List<EventListener>> listeners = new HashMap<Integer, List<EventListener>>();

	public static synchronized EventBus getInstance() {
		if (instance == null) {
			instance = new EventBus();
		}
		return instance;
	}

	public synchronized void addListener(int eventId, EventListener listener) {
		List<EventListener> list = listeners.get(eventId);
		if (list == null) {
			list = new ArrayList<EventListener>();
			listeners.put(eventId, list);
		}
		// A listener added twice for the same id is kept once, so it is called once per event.
		if (!list.contains(listener)) {
			list.add(listener);
		}
	}

	public synchronized void removeListener(int eventId, EventListener listener) {
		List<EventListener> list = listeners.get(eventId);
		if (list != null) {
			list.remove(listener);
		}
	}

	/**
	 * Listeners of a fire without data receive null as the payload.
	 */
	public void fireEvent(int eventId) {
		fireEvent(eventId, null);
	}

	public void fireEvent(int eventId, Object data) {
		List<EventListener> copy;
		synchronized (this) {
			List<EventListener> list = listeners.get(eventId);
			if (list == null) {
				return;
			}
			// Because of the copy, a listener may add or remove listeners during dispatch without
			// breaking the loop; such changes take effect from the next fire.
			copy = new ArrayList<EventListener>(list);
		}
		for (EventListener listener : copy) {
			listener.onEvent(eventId, data);
		}
	}
}
