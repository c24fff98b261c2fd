/*
 * Wraps the Bee7 advertiser SDK for the engine. The constructor creates the advertiser and
 * subscribes to the main activity's resume, pause and destroy events, which are forwarded to it.
 * The @EngineCallback methods post their work to the UI thread, and most of them act only while
 * the advertiser reports itself enabled. Reward lookups and enable changes go back to the engine
 * under the "Bee7Advertiser" interface, either as reward JSON or as an empty string when there is
 * no reward. start must run first, because it gives the advertiser its context and key before
 * starting it.
 */
package com.ixtenix.engine.bee7;

import android.app.Activity;

import com.bee7.sdk.advertiser.Advertiser;
import com.bee7.sdk.advertiser.DefaultAdvertiser;
import com.bee7.sdk.common.ClaimRewardException;
import com.bee7.sdk.common.OnEnableChangeListener;
import com.bee7.sdk.common.Reward;
import com.ixtenix.engine.EngineCallback;
import com.ixtenix.engine.EngineHelper;
import com.ixtenix.funnetworks.util.Logger;
import com.ixtenix.talkingfriends.event.CommonEvents;
import com.ixtenix.talkingfriends.event.EventBus;
import com.ixtenix.talkingfriends.event.EventListener;

public class Bee7Advertiser implements EventListener, OnEnableChangeListener {
	private static final String TAG = Bee7Advertiser.class.getName();
	private static final String NATIVE_INTERFACE = "Bee7Advertiser";
	private final Activity activity;
	private final String apiKey;
	private final boolean testMode;
	private Advertiser advertiser;

	public Bee7Advertiser(Activity activity, String apiKey, boolean testMode) {
		this.activity = activity;
		this.apiKey = apiKey;
		this.testMode = testMode;

		// The advertiser is created right away so lifecycle events can reach it even before start
		// configures it.
		advertiser = new DefaultAdvertiser();
		// resume, pause and destroy events
		EventBus.getInstance().addListener(CommonEvents.MAIN_ACTIVITY_ON_RESUME, this);
		EventBus.getInstance().addListener(CommonEvents.MAIN_ACTIVITY_ON_PAUSE, this);
		EventBus.getInstance().addListener(CommonEvents.MAIN_ACTIVITY_ON_DESTROY, this);
	}

    /* ------------------------------------------------------------------ */
	/** EventBus Listener methods. */

	@Override
	public void onEvent(int id, Object param) {
		switch (id) {
		case CommonEvents.MAIN_ACTIVITY_ON_RESUME: // resume
			advertiser.resume();
			break;
		case CommonEvents.MAIN_ACTIVITY_ON_PAUSE: // pause
			advertiser.pause();
			break;
		case CommonEvents.MAIN_ACTIVITY_ON_DESTROY: // destroy
			advertiser.stop();
			// The next activity makes its own advertiser, so this one stops listening.
			EventBus.getInstance().removeListener(CommonEvents.MAIN_ACTIVITY_ON_RESUME, this);
			EventBus.getInstance().removeListener(CommonEvents.MAIN_ACTIVITY_ON_PAUSE, this);
			EventBus.getInstance().removeListener(CommonEvents.MAIN_ACTIVITY_ON_DESTROY, this);
			break;
		default:
			// Only the three registered ids are expected here; any other id throws.
			throw new IllegalStateException("Unhandeled action: " + id);
		}
	}

    /* ------------------------------------------------------------------ */
	/** Private methods. */

	private void startAdvertiser(String adId, boolean limitAdTracking) {
		Logger.verbose("startAdvertiser("+adId+")");
		// The context, key, optional test vendor and enable listener are all set before start,
		// which is called with a null argument.
		advertiser.setContext(activity);
		advertiser.setApiKey(apiKey);
		if (testMode) {
			advertiser.setTestVendorId("outfit7");
		}
		advertiser.setOnEnableChangeListener(this);

		advertiser.start(null);
	}

    /* ------------------------------------------------------------------ */
	/** Engine methods. */

	@EngineCallback
	public void start() {
		// Without an API key the advertiser is never configured or started.
		if (apiKey == null) {
			Logger.debug("API key == null");
			return;
		}
        EngineHelper.runOnUiThreadCustom(new Runnable() {
            public void run() {
                startAdvertiser("", false);
            }
        });
	}

	@EngineCallback
	public void startOrResumeRewardedSession() {

		EngineHelper.runOnUiThreadCustom(new Runnable() {
			public void run() {
				// Exceptions from the SDK are printed and then swallowed, so the engine is not
				// told when a session start fails.
				if (advertiser.isEnabled()) {
					try {
						advertiser.startOrResumeRewardedSession();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	@EngineCallback
	public void pauseRewardedSession() {
		EngineHelper.runOnUiThreadCustom(new Runnable() {
			public void run() {
				// Unlike the other session calls, this one runs without an isEnabled check.
				advertiser.pauseRewardedSession();
			}
		});
	}

	@EngineCallback
	public void endRewardedSession(final int duration) {

		EngineHelper.runOnUiThreadCustom(new Runnable() {
			public void run() {
				if (advertiser.isEnabled()) {
					try {
						advertiser.endRewardedSession(duration);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	@EngineCallback
	public void clearReward() {
		EngineHelper.runOnUiThreadCustom(new Runnable() {
			public void run() {
				if (advertiser.isEnabled()) {
					advertiser.clearReward();
				}
			}
		});
	}

	@EngineCallback
	public void startGettingAccumulatedReward() {
		EngineHelper.runOnUiThreadCustom(new Runnable() {
			public void run() {
				Reward reward;
				// When the advertiser is disabled, the engine still gets "_OnAccumulatedRewardGet"
				// with an empty payload, so each request gets exactly one reply.
				if (!advertiser.isEnabled()) {
					reward = null;
					onAccumulatedRewardGet(reward);
				} else {
					reward = advertiser.getAccumulatedReward();
					onAccumulatedRewardGet(reward);
				}
			}
		});
	}

	private void onAccumulatedRewardGet(Reward reward) {
		EngineHelper.sendMessage(NATIVE_INTERFACE, "_OnAccumulatedRewardGet",
				(reward == null ? "" : reward.toJson().toString()));
	}

	@EngineCallback
	public void startGettingVirtualReward(final int virtualCurrencyAmount) {
		EngineHelper.runOnUiThreadCustom(new Runnable() {
			public void run() {
				Reward reward;
				if (!advertiser.isEnabled()) {
					reward = null;
					onVirtualRewardGet(reward);
				} else {
					// The engine's amount is passed straight to the SDK, and the answer comes back
					// as "_OnVirtualRewardGet".
					reward = advertiser.getVirtualReward(virtualCurrencyAmount);
					onVirtualRewardGet(reward);
				}
			}
		});
	}

	private void onVirtualRewardGet(Reward reward) {
		EngineHelper.sendMessage(NATIVE_INTERFACE, "_OnVirtualRewardGet",
				(reward == null ? "" : reward.toJson().toString()));
	}

	@EngineCallback
	public void claimReward() {
		EngineHelper.runOnUiThreadCustom(new Runnable() {
			public void run() {
				if (advertiser.isEnabled()) {
					try {
						// A failed claim is only logged; the engine gets no message either way.
						advertiser.claimReward(null);
					} catch (ClaimRewardException e) {
						Logger.error(TAG, "Error claiming reward", e);
					}
				}
			}
		});
	}
    
    /* ------------------------------------------------------------------ */
	/** OnEnableChangeListener. */

	@Override
	public void onEnableChange(boolean isEnabled) {
		// When the advertiser becomes enabled, the engine receives the virtual reward for an
		// amount of 1; when it becomes disabled, it receives an empty payload.
		Reward reward = isEnabled ? advertiser.getVirtualReward(1) : null;
		EngineHelper
				.sendMessage(NATIVE_INTERFACE, "_OnEnableChange", (reward == null ? "" : reward.toJson().toString()));
	}
}
