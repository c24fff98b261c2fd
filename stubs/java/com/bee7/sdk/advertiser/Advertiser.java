/*
 * Stand-in for the Bee7 SDK's advertiser side (com.bee7.sdk.advertiser.Advertiser): the game, when
 * installed through a game wall, earns its player a reward for rewarded play sessions.
 */
package com.bee7.sdk.advertiser;

import android.app.Activity;

import com.bee7.sdk.common.ClaimRewardException;
import com.bee7.sdk.common.OnEnableChangeListener;
import com.bee7.sdk.common.Reward;

public interface Advertiser {

	/** Told once an asynchronous call has finished. */
	interface Callback {
		void onFinish(boolean success);
	}

	void setContext(Activity activity);

	void setApiKey(String apiKey);

	void setTestVendorId(String vendorId);

	void setOnEnableChangeListener(OnEnableChangeListener listener);

	void start(Callback callback);

	boolean isEnabled();

	void resume();

	void pause();

	void stop();

	void startOrResumeRewardedSession();

	void pauseRewardedSession();

	void endRewardedSession(int durationSeconds);

	Reward getAccumulatedReward();

	Reward getVirtualReward(int virtualCurrencyAmount);

	void claimReward(Callback callback) throws ClaimRewardException;

	void clearReward();
}
