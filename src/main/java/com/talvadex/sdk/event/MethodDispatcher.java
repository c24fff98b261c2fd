/*
 * Wraps one reflected subscriber method and a weak reference to its owner, so a registration does
 * not keep the owner alive. dispatch returns true only when the method was invoked and returned
 * normally.
 */
package com.talvadex.sdk.event;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

public class MethodDispatcher implements IEventDispatcher {
	private WeakReference<Object> targetRef;
	private Method method;
	private boolean isStaticMethod;
	private boolean hasNoParams;

	MethodDispatcher(Object target, Method method) {
		targetRef = new WeakReference<Object>(target);
		this.method = method;
		this.method.setAccessible(true);
		isStaticMethod = Modifier.isStatic(this.method.getModifiers());
		Class<?>[] parameterTypes = this.method.getParameterTypes();
		// A method with no parameters is called without args, so an event published with extra
		// arguments still reaches it.
		hasNoParams = (parameterTypes == null || parameterTypes.length == 0);
	}

	@Override
	public boolean dispatch(Object... args) {
		boolean bReturn = false;
		try {
			if (isStaticMethod) {
				if (hasNoParams) {
					method.invoke(null);
				} else {
					method.invoke(null, args);
				}
				bReturn = true;
			} else {
				if (targetRef.get() != null) {
					if (hasNoParams) {
						method.invoke(targetRef.get());
					} else {
						method.invoke(targetRef.get(), args);
					}
					bReturn = true;
				} else {
					// The owner has been garbage-collected, so nothing is called.
					bReturn = false;
				}
			}
		} catch (IllegalAccessException e) {
		} catch (IllegalArgumentException e) {
		} catch (InvocationTargetException e) {
		}
		return bReturn;
	}

}
