/*
 * Forwards SDK initialization, activity lifecycle callbacks, exit and configuration changes to the
 * adapters of a single factory, created when the singleton is first requested. Every forwarder
 * does nothing when the factory is null, except exit, which then finishes the activity itself.
 * Initialization first applies the log switch from config. For test or pre-release hosts it also
 * shows a notice dialog before handing off to the SDK adapter.
 */
package com.torvidor.tsdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.torvidor.tcsdk.TorvidorSdk;
import com.torvidor.tsdk.apiadapter.IAdapterFactory;
import com.torvidor.tsdk.config.TSdkConfig;
import com.torvidor.tsdk.utility.AdapterFactoryUtility;
import com.torvidor.utils.TSdkLogUtils;

public class Sdk {
	private static final String TAG = "Sdk";

	private static Sdk instance = null;

	private IAdapterFactory iAdapterFactory = null;

	private Sdk() {
		iAdapterFactory = AdapterFactoryUtility.create();
	}

	public static Sdk getInstance() {
		if (instance == null)
			instance = new Sdk();
		return instance;
	}

	public void init(Activity activity) {

		doInit(activity, null, null);
	}

	/**
	 * productCode and productKey are passed through to doInit but not used there, so both
	 * overloads behave the same.
	 */
	@Deprecated
	public void init(Activity activity, String productCode, String productKey) {

		doInit(activity, productCode, productKey);
	}

	private void doInit(Activity activity, String productCode, String productKey) {

		boolean logSwitch = false;

		// Only the exact string "1" turns logging on; any other value turns it off.
		String logSwitchStr = TSdkConfig.getInstance().get("logSwitch");

		if ("1".equals(logSwitchStr))
			logSwitch = true;

		TSdkLogUtils.setLogSwitch(logSwitch);

		final String key = TSdkConfig.getInstance().get("accessKey");
		
		String host = TSdkConfig.getInstance().get("host");
		
		
		// A missing host is replaced by a fixed test address. That address contains "test", so it
		// always triggers the test-environment dialog below.
		if(TextUtils.isEmpty(host)){
			
			host = "http://test.sdk-host.example";
			
			
			TSdkLogUtils.d("地址为空，默认测试环境");
		}
		
		// "test" is checked before "release", so a host containing both shows the test notice.
		// Hosts with neither show nothing. The dialog displays the host and the configured access
		// key.
		if (host.contains("test")) {

			new AlertDialog.Builder(activity)
					.setTitle("注意")
					.setMessage("当前为测试环境：\n地址：" + host + "\n密钥：" + key)
					.setPositiveButton("确定",

							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {

									dialog.dismiss();
								}
							}).setNegativeButton("取消", null).show();
		} else if (host.contains("release")) {

			new AlertDialog.Builder(activity)
					.setTitle("注意")
					.setMessage("当前为预发布环境：\n地址：" + host + "\n密钥：" + key)
					.setPositiveButton("确定",

							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {

									dialog.dismiss();
								}
							}).setNegativeButton("取消", null).show();
		}

		// AlertDialog.show() does not block, so adapter init runs while the dialog is still on
		// screen.
		if (iAdapterFactory != null) {

			iAdapterFactory.adtSdk().init(activity);
		}
	}

	// -----------activity life cycle------------------------
	// oncreate onrestart onstart onresume onpause onstop ondestroy--

	public void onCreate(final Activity activity) {

		if (iAdapterFactory != null) {
			iAdapterFactory.adtActivity().onCreate(activity);
		}
	}

	public void onRestart(final Activity activity) {

		if (iAdapterFactory != null) {
			iAdapterFactory.adtActivity().onRestart(activity);
		}
	}

	public void onStart(final Activity activity) {

		if (iAdapterFactory != null) {
			iAdapterFactory.adtActivity().onStart(activity);
		}
	}

	public void onResume(final Activity activity) {

		if (iAdapterFactory != null) {
			iAdapterFactory.adtActivity().onResume(activity);
		}
	}

	public void onPause(final Activity activity) {

		if (iAdapterFactory != null) {
			iAdapterFactory.adtActivity().onPause(activity);
		}
	}

	public void onStop(final Activity activity) {

		if (iAdapterFactory != null) {
			iAdapterFactory.adtActivity().onStop(activity);
		}
	}

	public void onDestroy(final Activity activity) {

		if (iAdapterFactory != null) {
			iAdapterFactory.adtActivity().onDestroy(activity);
		}
	}

	/**
	 * Kept for callers without an Activity. It forwards to the adapter's single-argument
	 * onNewIntent.
	 */
	@Deprecated
	public void onNewIntent(Intent intent) {

		if (iAdapterFactory != null) {
			iAdapterFactory.adtActivity().onNewIntent(intent);
		}
	}

	public void onNewIntent(Activity activity,Intent intent) {

		if (iAdapterFactory != null) {
			iAdapterFactory.adtActivity().onNewIntent(activity,intent);
		}
	}
	
	public void onActivityResult(Activity activity, int requestCode, int resultCode,
			Intent data) {
		
		if (iAdapterFactory != null) {
			iAdapterFactory.adtActivity().onActivityResult(activity,requestCode, resultCode, data);
		}
	}
	
	// exit
	public void exit(Activity activity) {

		// The core SDK exit always runs first. If an adapter factory exists, its exit adapter is
		// called and this method does not finish the activity. Only without a factory is the
		// activity finished here.
		TorvidorSdk.exit(activity);

		if (iAdapterFactory != null) {
			iAdapterFactory.adtSdk().exit(activity);

		} else {

			activity.finish();
		}
	}

	// onConfigurationChanged
	public void onConfigurationChanged(Configuration newConfig,
			Activity activity) {

		if (iAdapterFactory != null) {
			iAdapterFactory.adtActivity().onConfigurationChanged(newConfig,
					activity);
		}

	}

}
