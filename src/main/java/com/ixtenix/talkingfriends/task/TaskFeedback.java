package com.ixtenix.talkingfriends.task;

/**
 * Progress of a background task, reported to whoever started it.
 */
public interface TaskFeedback<T> {

	/**
	 * Called on the reporting thread unless wrapped in HandlerTaskFeedbackWrapper.
	 */
	void onStart();

	void onCancel();

	void onFinish(T result);

	void onError(Exception exception);
}
