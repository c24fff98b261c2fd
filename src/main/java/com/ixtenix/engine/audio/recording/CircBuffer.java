package com.ixtenix.engine.audio.recording;

import java.lang.reflect.Array;

/**
 * Fixed-capacity ring buffer; pushing onto a full buffer overwrites the oldest element.
 */
public class CircBuffer<E> {

	private Class<E> clazz;
	/**
	 * Free slots hold null; pop and peek depend on this to tell an empty slot from a filled one.
	 */
	private E[] data;
	private int head;
	private int tail;

	public CircBuffer(Class<E> clazz, int initialCapacity) {
		this.clazz = clazz;
		if (initialCapacity <= 0) {
			throw new IllegalStateException();
		}
		data = (E[]) Array.newInstance(clazz, initialCapacity);
	}

	public synchronized void push(E e) {
		data[head] = e;
		// When head catches up with tail, tail moves forward one step, dropping the oldest
		// element. With capacity 3, pushing a, b, c, d leaves b, c, d.
		head = (head + 1) % data.length;

		if (tail == head) {
			tail = (tail + 1) % data.length;
		}
	}

	public synchronized E pop() {
		E e = null;
		if (data[tail] != null) {
			e = data[tail];
			data[tail] = null;

			// Tail does not move past head, so popping from an empty buffer leaves both indices
			// unchanged.
			if (tail != head) {
				tail = (tail + 1) % data.length;
			}
		}
		return e;
	}

	public synchronized E peek() {
		return data[tail];
	}

	public synchronized boolean isEmpty() {
		return tail == head;
	}

	public synchronized void clear() {
		// A fresh array clears every old slot to null, so pop will not hand back stale elements.
		data = (E[]) Array.newInstance(clazz, data.length);
		head = 0;
		tail = 0;
	}
}
