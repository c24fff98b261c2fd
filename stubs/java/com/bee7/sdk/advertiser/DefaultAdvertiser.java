/*
 * Stand-in for the Bee7 SDK's DefaultAdvertiser (com.bee7.sdk.advertiser): it turns on when started
 * with a context and an API key, measures rewarded sessions and keeps the earned reward in memory
 * (one coin per full minute played) until it is claimed or cleared.
 */
package com.bee7.sdk.advertiser;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.bee7.sdk.common.ClaimRewardException;
import com.bee7.sdk.common.OnEnableChangeListener;
import com.bee7.sdk.common.Reward;

public class DefaultAdvertiser implements Advertiser {

	static final int SECONDS_PER_COIN = 60;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private Activity activity;
	private String apiKey;
	private String vendorId = "";
	private OnEnableChangeListener listener;
	private boolean enabled;

	private long sessionStart = -1;
	private long sessionMillis;
	private boolean pausedByApp;
	private int accumulatedCoins;

	@Override
	public void setContext(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void setApiKey(String apiKey) {
		this.apiKey = apiKey;
	}

	@Override
	public void setTestVendorId(String vendorId) {
		this.vendorId = vendorId;
	}

	@Override
	public void setOnEnableChangeListener(OnEnableChangeListener listener) {
		this.listener = listener;
	}

	@Override
	public void start(final Callback callback) {
		setEnabled(activity != null && apiKey != null && apiKey.length() > 0);
		if (callback != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					callback.onFinish(enabled);
				}
			});
		}
	}

	private void setEnabled(boolean value) {
		enabled = value;
		final OnEnableChangeListener l = listener;
		if (l != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					l.onEnableChange(enabled);
				}
			});
		}
	}

	@Override
	public boolean isEnabled() {
		return enabled;
	}

	@Override
	public void resume() {
		if (pausedByApp) {
			pausedByApp = false;
			startOrResumeRewardedSession();
		}
	}

	@Override
	public void pause() {
		if (sessionStart >= 0) {
			pauseRewardedSession();
			pausedByApp = true;
		}
	}

	@Override
	public void stop() {
		pause();
		if (enabled) {
			setEnabled(false);
		}
	}

	@Override
	public void startOrResumeRewardedSession() {
		if (sessionStart < 0) {
			sessionStart = SystemClock.elapsedRealtime();
		}
	}

	@Override
	public void pauseRewardedSession() {
		if (sessionStart >= 0) {
			sessionMillis += SystemClock.elapsedRealtime() - sessionStart;
			sessionStart = -1;
		}
	}

	/** Ends the session; the game's own duration counts when given, else the measured time. */
	@Override
	public void endRewardedSession(int durationSeconds) {
		pauseRewardedSession();
		long seconds = durationSeconds > 0 ? durationSeconds : sessionMillis / 1000;
		accumulatedCoins += (int) (seconds / SECONDS_PER_COIN);
		sessionMillis = 0;
		pausedByApp = false;
	}

	@Override
	public Reward getAccumulatedReward() {
		return accumulatedCoins > 0 ? getVirtualReward(accumulatedCoins) : null;
	}

	@Override
	public Reward getVirtualReward(int virtualCurrencyAmount) {
		return new Reward(vendorId, "rewarded session", virtualCurrencyAmount, false);
	}

	@Override
	public void claimReward(Callback callback) throws ClaimRewardException {
		if (!enabled) {
			throw new ClaimRewardException("advertiser is not enabled");
		}
		if (accumulatedCoins <= 0) {
			throw new ClaimRewardException("no reward to claim");
		}
		accumulatedCoins = 0;
		if (callback != null) {
			callback.onFinish(true);
		}
	}

	@Override
	public void clearReward() {
		accumulatedCoins = 0;
	}
}
