/*
 * Lets a task report from any thread while its feedback runs on the handler's thread. Each method
 * posts one runnable and returns at once, so the wrapped feedback is called later, in the order
 * the calls were posted.
 */
package com.ixtenix.talkingfriends.task;

import android.os.Handler;

/**
 * Passes each feedback call on to the wrapped feedback, run on the given handler's thread.
 */
public class HandlerTaskFeedbackWrapper<T> implements TaskFeedback<T> {

	private final TaskFeedback<T> feedback;
	private final Handler handler;

	public HandlerTaskFeedbackWrapper(TaskFeedback<T> feedback, Handler handler) {
		this.feedback = feedback;
		this.handler = handler;
	}

	@Override
	public void onStart() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				feedback.onStart();
			}
		});
	}

	@Override
	public void onCancel() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				feedback.onCancel();
			}
		});
	}

	@Override
	public void onFinish(final T result) {
		// The result is captured in the runnable and handed over unchanged once the handler runs
		// it.
		handler.post(new Runnable() {
			@Override
			public void run() {
				feedback.onFinish(result);
			}
		});
	}

	@Override
	public void onError(final Exception exception) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				feedback.onError(exception);
			}
		});
	}
}
