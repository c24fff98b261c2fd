/*
 * Starts a purchase for the current game role, after first making sure a user is cached in User.
 * If no UID is cached, single-player builds (config "single" equal to "1") run a silent login
 * through TorvidorSdk events 7 and 8 and pay only after it succeeds. Other builds just prompt the
 * player to log in. doPay then routes the order by platform name, either straight to the channel
 * pay adapter or through the server's thirdPay decision.
 */
package com.torvidor.tsdk;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import com.talvadex.sdk.callback.ThirdPayCallback;
import com.talvadex.sdk.event.SDKEventReceiver;
import com.talvadex.sdk.event.Subscribe;
import com.torvidor.tcsdk.TorvidorSdk;
import com.torvidor.tsdk.apiadapter.IAdapterFactory;
import com.torvidor.tsdk.config.TSdkConfig;
import com.torvidor.tsdk.entity.GameRoleInfo;
import com.torvidor.tsdk.entity.OrderInfo;
import com.torvidor.tsdk.entity.UserInfo;
import com.torvidor.tsdk.utility.AdapterFactoryUtility;
import com.torvidor.utils.NetworkUtils;
import com.torvidor.utils.SampleRequest;
import com.torvidor.utils.TSdkLogUtils;

public class Payment {

	private static final String TAG = "Payment";

	private static Payment instance = null;

	private IAdapterFactory iadapterFactory = null;

	private Payment() {
		iadapterFactory = AdapterFactoryUtility.create();
	}

	public static Payment getInstance() {

		if (instance == null)
			instance = new Payment();
		return instance;
	}

	// pay common extend， will put message through json
	// userinfo gameroleinfo altogether
	public void pay(final Activity activity,final OrderInfo orderInfo,final GameRoleInfo gameRoleInfo) {

		TSdkLogUtils.d("支付-------");

		UserInfo userInfo = User.getInstance().getUserInfo(activity);

		
		// A null user, or one with an empty UID, counts as not logged in.
		if(userInfo == null || TextUtils.isEmpty(userInfo.getUID())){
			
		String singe = TSdkConfig.getInstance().get("single");
		
		if("1".equals(singe)){
			
			TSdkLogUtils.d("单机支付");
			
			// With no network the pay request is dropped after the toast, and the caller gets no
			// callback.
			if (!NetworkUtils.isNetworkAvailable(activity)) {
				
				Toast.makeText(activity, "请连接网络", Toast.LENGTH_SHORT).show();
			}else{
				
				
				SDKEventReceiver event = new SDKEventReceiver() {
					// Event 7 carries the logged-in user as JSON. It is cached in User before
					// doPay so later calls see it, and the receiver then unregisters itself so it
					// fires once per pay attempt.
					@Subscribe(event = 7)
					private void onLoginSuccess(String userInfojson) {
						UserInfo userInfo = SampleRequest.gson.fromJson(userInfojson,UserInfo.class);
						User.getInstance().setUserInfo(userInfo);
						doPay(activity, orderInfo, gameRoleInfo,userInfo);
						TorvidorSdk.unregisterSDKEventReceiver(this);
					}
					// On failure the receiver also unregisters, so a later pay call registers a
					// fresh one. The order is not retried.
					@Subscribe(event = 8)
					private void onLoginFiled(String info) {
						TorvidorSdk.unregisterSDKEventReceiver(this);
						Toast.makeText(activity, "请重试", Toast.LENGTH_SHORT).show();
					}
				};

				TorvidorSdk.registerSDKEventReceiver(event);

				// login success / failure events handled by the receiver above
				TorvidorSdk.singleLoginByCustomEvent(activity, "", 7, 8);
			}
			
		}else{
			Toast.makeText(activity, "请先登录账号", Toast.LENGTH_SHORT).show();
			TSdkLogUtils.d("请先登录账号");
		}
	
		}else{
			// Already logged in: pay at once with the cached user.
			doPay(activity,orderInfo,gameRoleInfo,userInfo);
		}
		
	}
	
	/**
	 * The "torvidor" platform pays straight through the adapter. Any other platform asks the
	 * server which route to use, and the callback picks either the built-in payment or the channel
	 * adapter.
	 */
	public void doPay(final Activity activity,final OrderInfo orderInfo,final GameRoleInfo gameRoleInfo,final UserInfo userInfo){
		
		String platformName = TSdkConfig.getInstance().get("platformName");

		if (iadapterFactory == null) {
			TSdkLogUtils.d("payment iadapterFactory null");
		} else {
			TSdkLogUtils.d("payment iadapterFactory not null");
		}

		// The match ignores case, so "Torvidor" also takes the direct adapter route. If the
		// factory is null, nothing happens.
		if ("torvidor".equalsIgnoreCase(platformName)) {
			if (iadapterFactory != null) {
				iadapterFactory.adtPay().pay(activity, orderInfo,
						gameRoleInfo,userInfo);
			}
		} else {

			// All three objects are serialized once, and the final strings are reused by the
			// torvidorPay callback.
			final String orderJson = SampleRequest.gson.toJson(orderInfo);

			final String roleJson = SampleRequest.gson.toJson(gameRoleInfo);

			final String userJson = SampleRequest.gson.toJson(userInfo);

			TorvidorSdk.thirdPay(activity, orderJson, roleJson, userJson,
					new ThirdPayCallback() {
						@Override
						public void torvidorPay() {

							TSdkLogUtils.d("to  torvidorPay");
							TorvidorSdk.pay(activity, orderJson, roleJson,
									userJson);
						}

						@Override
						public void thirdPay(String orderIdOnService) {

							TSdkLogUtils.d("to  thirdPay:"+orderIdOnService);
							// The server's order id is written into the caller's own OrderInfo
							// before it reaches the adapter, so the caller's object changes too.
							orderInfo.setTcPayOrderId(orderIdOnService);
							if (iadapterFactory != null) {
								iadapterFactory.adtPay().pay(activity,
										orderInfo, gameRoleInfo,userInfo);
							}
						}
					});
		}

	}

}
