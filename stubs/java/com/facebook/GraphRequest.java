/*
 * Stand-in for the Facebook SDK's GraphRequest. Requests are answered locally, from the stand-in's
 * local user ("me") and that user's friends ("me/friends"), with the fields asked for, and delivered
 * on the main thread like the SDK does. A missing or expired token gets Graph error 104, an unknown
 * path error 803.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

	public interface Callback {
		void onCompleted(GraphResponse response);
	}

	/** The local user's profile, as the Graph API shapes it. */
	static JSONObject localUser() throws JSONException {
		return new JSONObject().put("id", "100001").put("first_name", "Local").put("middle_name", "")
				.put("last_name", "User").put("gender", "female").put("age_range", new JSONObject().put("min", 21));
	}

	/** The local user's friends; only the first has the app installed. */
	static JSONArray localFriends() throws JSONException {
		return new JSONArray()
				.put(new JSONObject().put("id", "100002").put("first_name", "First").put("last_name", "Friend")
						.put("installed", true))
				.put(new JSONObject().put("id", "100003").put("first_name", "Second").put("last_name", "Friend"));
	}

	private final AccessToken accessToken;
	private final String graphPath;
	private final Bundle parameters;
	private final HttpMethod httpMethod;
	private final Callback callback;

	public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod,
			Callback callback) {
		this.accessToken = accessToken;
		this.graphPath = graphPath;
		this.parameters = parameters != null ? parameters : new Bundle();
		this.httpMethod = httpMethod != null ? httpMethod : HttpMethod.GET;
		this.callback = callback;
	}

	public void executeAsync() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				GraphResponse response = answer();
				if (callback != null) {
					callback.onCompleted(response);
				}
			}
		});
	}

	private GraphResponse answer() {
		if (accessToken == null || accessToken.isExpired()) {
			return new GraphResponse(null, new FacebookRequestError(104, "An access token is required to request this resource."));
		}
		try {
			if (httpMethod == HttpMethod.GET && "me".equals(graphPath)) {
				return new GraphResponse(selectFields(localUser()), null);
			}
			if (httpMethod == HttpMethod.GET && "me/friends".equals(graphPath)) {
				JSONArray friends = localFriends();
				int limit = parameters.getInt("limit", 25);
				JSONArray data = new JSONArray();
				// Every local friend comes back; the Graph API lists only friends who also use the
				// app.
				for (int i = 0; i < friends.length() && i < limit; i++) {
					data.put(selectFields(friends.getJSONObject(i)));
				}
				return new GraphResponse(new JSONObject().put("data", data), null);
			}
		} catch (JSONException e) {
			return new GraphResponse(null, new FacebookRequestError(1, e.getMessage()));
		}
		return new GraphResponse(null, new FacebookRequestError(803, "Unknown path components: /" + graphPath));
	}

	/** Keeps only the fields asked for; without a fields parameter, id and name fields. */
	private JSONObject selectFields(JSONObject object) throws JSONException {
		// The Graph API's default fields are id and name; this stub gives first and last name
		// instead.
		String fields = parameters.getString("fields", "id,first_name,last_name");
		JSONObject result = new JSONObject();
		for (String field : fields.split(",")) {
			if (object.has(field.trim())) {
				result.put(field.trim(), object.get(field.trim()));
			}
		}
		return result;
	}
}
