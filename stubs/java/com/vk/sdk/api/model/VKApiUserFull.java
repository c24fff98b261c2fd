/* Stand-in for the VK SDK's VKApiUserFull: the user fields the app reads. */
package com.vk.sdk.api.model;

import org.json.JSONObject;

public class VKApiUserFull {
	public String first_name;
	public String last_name;
	public String photo_200;

	public VKApiUserFull parse(JSONObject from) {
		first_name = from.optString("first_name", "DELETED");
		last_name = from.optString("last_name", "DELETED");
		photo_200 = from.optString("photo_200");
		return this;
	}
}
