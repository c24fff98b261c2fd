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
		// A filled head slot means the buffer is full and head sits on the oldest element: it is
		// overwritten and tail moves on to the next oldest. With capacity 3, pushing a, b, c, d
		// leaves b, c, d.
		boolean full = data[head] != null;
		data[head] = e;
		head = (head + 1) % data.length;

		if (full) {
			tail = head;
		}
	}

	public synchronized E pop() {
		E e = null;
		if (data[tail] != null) {
			e = data[tail];
			data[tail] = null;

			// Popping from an empty buffer takes nothing and leaves both indices unchanged.
			tail = (tail + 1) % data.length;
		}
		return e;
	}

	public synchronized E peek() {
		return data[tail];
	}

	public synchronized boolean isEmpty() {
		return data[tail] == null;
	}

	public synchronized void clear() {
		// A fresh array clears every old slot to null, so pop will not hand back stale elements.
		data = (E[]) Array.newInstance(clazz, data.length);
		head = 0;
		tail = 0;
	}
}
