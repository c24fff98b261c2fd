/* Stand-in for the VK SDK's VKResponse: the answer's JSON, its text and the parsed model. */
package com.vk.sdk.api;

import org.json.JSONObject;

public class VKResponse {
	public JSONObject json;
	public String responseString;
	public Object parsedModel;
}
