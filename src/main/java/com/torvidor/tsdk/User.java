/*
 * Keeps the logged-in user and current game role for the process, and forwards login and logout to
 * the user adapter. setGameRoleInfo reports the role to both the core SDK and the adapter. When no
 * user with a UID is cached, it first runs a silent single-player login on events 9 and 10.
 * Payment reads the user cached here.
 */
package com.torvidor.tsdk;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import com.talvadex.sdk.event.SDKEventReceiver;
import com.talvadex.sdk.event.Subscribe;
import com.torvidor.tcsdk.TorvidorSdk;
import com.torvidor.tsdk.apiadapter.IAdapterFactory;
import com.torvidor.tsdk.config.TSdkConfig;
import com.torvidor.tsdk.entity.GameRoleInfo;
import com.torvidor.tsdk.entity.UserInfo;
import com.torvidor.tsdk.utility.AdapterFactoryUtility;
import com.torvidor.utils.NetworkUtils;
import com.torvidor.utils.SampleRequest;

public class User {

	private static User instance = null;

	private IAdapterFactory iAdapterFactory = null;
	private UserInfo userInfo = null;
	private GameRoleInfo roleInfo = null;

	private User() {
		iAdapterFactory = AdapterFactoryUtility.create();
	}

	public static User getInstance() {
		if (instance == null)
			instance = new User();
		return instance;
	}

	public void login(Activity activity) {

		if (iAdapterFactory != null) {
			iAdapterFactory.adtUser().login(activity);
		}
	}

	public void logout(Activity activity) {

		if (iAdapterFactory != null) {
			iAdapterFactory.adtUser().logout(activity);
		}
	}

	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}

	/**
	 * The activity is ignored. The result is whatever setUserInfo last stored, or null.
	 */
	public UserInfo getUserInfo(Activity activity) {

		return userInfo;
	}

	public void setGameRoleInfo(final Activity activity,
			final GameRoleInfo gameRoleInfo, final int state) {

		// The role is stored before the login check, so getGameRoleInfo returns it even when
		// submission is skipped or fails.
		roleInfo = gameRoleInfo;

		final String roleJson = SampleRequest.gson.toJson(gameRoleInfo);
		
		if (userInfo == null || TextUtils.isEmpty(userInfo.getUID())) {

			String singe = TSdkConfig.getInstance().get("single");

			if ("1".equals(singe)) {

				if (!NetworkUtils.isNetworkAvailable(activity)) {

					Toast.makeText(activity, "请连接网络", Toast.LENGTH_SHORT).show();
				} else {

					SDKEventReceiver event = new SDKEventReceiver() {

						// Events 9 and 10 differ from Payment's 7 and 8, so a role-report login
						// and a pay login in flight each reach only their own receiver.
						@Subscribe(event = 9)
						private void onLoginSuccess(String userInfojson) {

							UserInfo userInfo = SampleRequest.gson.fromJson(
									userInfojson, UserInfo.class);
							
							User.getInstance().setUserInfo(userInfo);

							// The raw event JSON is submitted, not a re-serialized UserInfo.
							TorvidorSdk.submitRoleInfo(activity,
									userInfojson, roleJson, state);
							
							if (iAdapterFactory != null) {
								iAdapterFactory.adtUser().setGameRoleInfo(activity,
										gameRoleInfo, state);
							} 
							
							TorvidorSdk
									.unregisterSDKEventReceiver(this);
						}

						// On failure the role is not submitted and nothing is shown to the player.
						@Subscribe(event = 10)
						private void onLoginFiled(String info) {
							TorvidorSdk
									.unregisterSDKEventReceiver(this);
						}
					};

					TorvidorSdk.registerSDKEventReceiver(event);

					// login success / failure events handled by the receiver above
					TorvidorSdk.singleLoginByCustomEvent(activity,
							"", 9, 10);
				}

			} else {
				Toast.makeText(activity, "请登录账号", Toast.LENGTH_SHORT).show();
			}
			
		}else{
			
			

			// Uses the cached user, serialized again for the core SDK.
			String userInfojson = SampleRequest.gson.toJson(User.getInstance().getUserInfo(activity));
			
			TorvidorSdk.submitRoleInfo(activity, userInfojson,
					roleJson, state);
			
			if (iAdapterFactory != null) {

				iAdapterFactory.adtUser().setGameRoleInfo(activity,
						gameRoleInfo, state);
			} 
		}

	}

	public GameRoleInfo getGameRoleInfo() {

		return roleInfo;
	}
}
