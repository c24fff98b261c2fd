/*
 * Stand-in for the Bee7 SDK's reward (com.bee7.sdk.common.Reward): an amount of the game's virtual
 * currency for an app, read from and written to JSON.
 */
package com.bee7.sdk.common;

import org.json.JSONException;
import org.json.JSONObject;

public class Reward {

	private String appId = "";
	private String name = "";
	private int virtualCurrencyAmount;
	private boolean videoReward;

	/** Reads a reward written by toJson; missing keys keep their defaults, bad JSON gives 0 coins. */
	public Reward(String json) {
		try {
			JSONObject o = new JSONObject(json);
			appId = o.optString("appId", "");
			name = o.optString("name", "");
			virtualCurrencyAmount = o.optInt("amount", 0);
			videoReward = o.optBoolean("video", false);
		} catch (JSONException e) {
			virtualCurrencyAmount = 0;
		}
	}

	public Reward(String appId, String name, int virtualCurrencyAmount, boolean videoReward) {
		this.appId = appId;
		this.name = name;
		this.virtualCurrencyAmount = virtualCurrencyAmount;
		this.videoReward = videoReward;
	}

	public String getAppId() {
		return appId;
	}

	public int getVirtualCurrencyAmount() {
		return virtualCurrencyAmount;
	}

	public void setVirtualCurrencyAmount(int amount) {
		virtualCurrencyAmount = amount;
	}

	public boolean isVideoReward() {
		return videoReward;
	}

	public JSONObject toJson() {
		JSONObject o = new JSONObject();
		try {
			o.put("appId", appId);
			o.put("name", name);
			o.put("amount", virtualCurrencyAmount);
			o.put("video", videoReward);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return o;
	}
}
