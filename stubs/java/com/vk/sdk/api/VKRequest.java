/*
 * Stand-in for the VK SDK's VKRequest. Requests are answered locally on the main thread from the
 * stand-in's local user and friends, in the legacy JSON shape with "uid" (users.get, friends.get),
 * with only the fields asked for; groups.join answers 1. Without a valid current token the answer
 * is API error 5 (user authorization failed).
 */
package com.vk.sdk.api;

import android.os.Handler;
import android.os.Looper;

import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKSdk;
import com.vk.sdk.api.model.VKApiUserFull;
import com.vk.sdk.api.model.VKList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every request is answered on the main looper from built-in local users, with no network call,
 * whereas the VK SDK sends it to the VK API over HTTP.
 */
public class VKRequest {

	public abstract static class VKRequestListener {
		public void onComplete(VKResponse response) {
		}

		public void onError(VKError error) {
		}
	}

	public final String methodName;
	private final VKParameters parameters;

	public VKRequest(String methodName, VKParameters parameters) {
		this.methodName = methodName;
		this.parameters = parameters != null ? parameters : new VKParameters();
	}

	static JSONObject localUser(String uid, String firstName, String lastName) throws JSONException {
		return new JSONObject().put("uid", Integer.parseInt(uid)).put("first_name", firstName)
				.put("last_name", lastName).put("photo_200", "");
	}

	public void executeWithListener(final VKRequestListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				VKAccessToken token = VKAccessToken.currentToken();
				if (token == null || token.isExpired()) {
					listener.onError(new VKError(VKError.API_AUTHORIZATION_FAILED, "User authorization failed"));
					return;
				}
				try {
					listener.onComplete(answer(token));
				} catch (JSONException e) {
					listener.onError(new VKError(VKError.VK_API_ERROR, e.getMessage()));
				}
			}
		});
	}

	private VKResponse answer(VKAccessToken token) throws JSONException {
		VKResponse response = new VKResponse();
		Object result;
		if (methodName.equals("users.get")) {
			JSONArray users = new JSONArray().put(selectFields(localUser(token.userId, "Local", "User")));
			VKList<VKApiUserFull> model = new VKList<VKApiUserFull>();
			model.add(new VKApiUserFull().parse(users.getJSONObject(0)));
			response.parsedModel = model;
			result = users;
		} else if (methodName.equals("friends.get")) {
			result = new JSONArray()
					.put(selectFields(localUser(String.valueOf(Integer.parseInt(VKSdk.LOCAL_USER_ID) + 1), "First", "Friend")))
					.put(selectFields(localUser(String.valueOf(Integer.parseInt(VKSdk.LOCAL_USER_ID) + 2), "Second", "Friend")));
		} else if (methodName.equals("groups.join")) {
			// Only checks that group_id is present and answers 1 for any value; the VK API itself
			// rejects a group id that is not valid.
			if (!parameters.containsKey("group_id")) {
				throw new JSONException("One of the parameters specified was missing or invalid: group_id");
			}
			result = 1;
		} else {
			throw new JSONException("Unknown method passed: " + methodName);
		}
		response.json = new JSONObject().put("response", result);
		response.responseString = response.json.toString();
		return response;
	}

	/** The uid always, plus the fields asked for. */
	private JSONObject selectFields(JSONObject user) throws JSONException {
		Object fields = parameters.get("fields");
		if (fields == null) {
			return user;
		}
		JSONObject result = new JSONObject().put("uid", user.get("uid"));
		for (String field : String.valueOf(fields).split(",")) {
			if (user.has(field.trim())) {
				result.put(field.trim(), user.get(field.trim()));
			}
		}
		return result;
	}
}
