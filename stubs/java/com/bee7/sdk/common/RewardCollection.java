/*
 * Stand-in for the Bee7 SDK's reward list (com.bee7.sdk.common.RewardCollection): rewards sent to
 * the game together, as {"rewards":[...],"amount":<total>}.
 */
package com.bee7.sdk.common;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class RewardCollection {

	private final List<Reward> rewards;

	public RewardCollection(List<Reward> rewards) {
		this.rewards = rewards;
	}

	public void add(Reward reward) {
		rewards.add(reward);
	}

	public JSONObject toJson() {
		JSONArray list = new JSONArray();
		int total = 0;
		for (Reward reward : rewards) {
			list.put(reward.toJson());
			total += reward.getVirtualCurrencyAmount();
		}
		JSONObject o = new JSONObject();
		try {
			o.put("rewards", list);
			o.put("amount", total);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return o;
	}
}
