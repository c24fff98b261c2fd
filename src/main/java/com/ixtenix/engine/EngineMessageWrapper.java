/*
 * One engine message (object, method, payload) stamped with a creation sequence number, so
 * messages can be put back in the order they were built.
 */
package com.ixtenix.engine;

public class EngineMessageWrapper {
	private String objectName, methodName, message;
	public final int order;
	private static int orderGenerator = 0;

	public EngineMessageWrapper(String objectName, String methodName, String message) {
		this.objectName = objectName;
		this.methodName = methodName;
		this.message = message;
		// Sequence numbers come from a counter shared by all instances: the first wrapper gets 0,
		// the next 1, and so on.
		this.order = orderGenerator;
		orderGenerator++;
	}

	public String getObjectName() {
		return objectName;
	}

	public String getMethodName() {
		return methodName;
	}

	public String getMessage() {
		return message;
	}
}
