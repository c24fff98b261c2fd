/* Stand-in for the VK SDK's VKParameters: request parameters by name. */
package com.vk.sdk.api;

import java.util.LinkedHashMap;

public class VKParameters extends LinkedHashMap<String, Object> {

	/** From name, value, name, value, ... */
	public static VKParameters from(Object... args) {
		VKParameters params = new VKParameters();
		for (int i = 0; i + 1 < args.length; i += 2) {
			params.put(String.valueOf(args[i]), args[i + 1]);
		}
		return params;
	}
}
