/*
 * Holds process-wide SDK state: the application context, the notifier callbacks a game registers,
 * and UI flags exposed through getters. initApplication is called from Application.onCreate. It
 * loads TSdkConfig, then initializes the core TorvidorSdk only in the intended process. That init
 * builds an InitInfo from config keys and the channel read from the APK, then serializes it to
 * JSON. The landscape flag is read during that init, so it must be set before initApplication to
 * be included.
 */
package com.torvidor.tsdk;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.torvidor.tcsdk.TCSdkEventReceiver;
import com.torvidor.tcsdk.TorvidorSdk;
import com.torvidor.tsdk.apiadapter.IActivityAdapter;
import com.torvidor.tsdk.config.TSdkConfig;
import com.torvidor.tsdk.entity.InitInfo;
import com.torvidor.tsdk.notifier.ExitNotifier;
import com.torvidor.tsdk.notifier.InitNotifier;
import com.torvidor.tsdk.notifier.LoginNotifier;
import com.torvidor.tsdk.notifier.LogoutNotifier;
import com.torvidor.tsdk.notifier.PayNotifier;
import com.torvidor.tsdk.notifier.SwitchAccountNotifier;
import com.torvidor.tsdk.utility.AdapterFactoryUtility;
import com.torvidor.tsdk.walle.WalleChannelReader;
import com.torvidor.utils.SampleRequest;
import com.torvidor.utils.TSdkLogUtils;

public class TSdk{

	private LogoutNotifier logoutNotifier;
	private LoginNotifier loginNotifier;
	private InitNotifier initNotifier;
	private ExitNotifier exitNotifier;
	private SwitchAccountNotifier switchAccountNotifier;
	private PayNotifier payNotifier;
	/**
	 * Set to the Application by either initApplication overload; null before that.
	 */
	public Context mContext;
	private boolean isShowExitDialog;
	private boolean isLandscape;

	private static TSdk instance = null;

	private TSdk() {
		
	}

	public static TSdk getInstance() {

		if (instance == null)
			instance = new TSdk();

		return instance;
	}

	private boolean isFinishOnTouchOutside = true;

	private boolean isInterceptBackPass = false;

	public void initApplication(Application application) {

		mContext = application;

		String packageName = application.getPackageName();

		// An empty name, returned when the PID is not found, is treated like the main process, so
		// init still runs.
		String processName = getAppNameByPID(application, android.os.Process.myPid());

		// Config is loaded before init reads the host, keys and flags from it.
		TSdkConfig.getInstance();
		TSdkConfig.init(application);
		
		IActivityAdapter activityAdapter = AdapterFactoryUtility.create().adtActivity();

		// only initialize in the main process
		if (TextUtils.isEmpty(processName)) {

			init(application);

		} else if (processName.equals(packageName)) {

			init(application);

		}

		// The adapter's application hook runs in every process, unlike init.
		if (activityAdapter != null)
			activityAdapter.onApplicationInit(application);
	}

	public void initApplication(Application application, String process) {

		mContext = application;

		String packageName = application.getPackageName();

		// The suffix is appended as given, so it must include any separator. For example, package
		// com.a.b with ":remote" gives com.a.b:remote.
		String processName = packageName + process;

		String currentProcessName = getAppNameByPID(application, android.os.Process.myPid());

		TSdkConfig.getInstance();
		TSdkConfig.init(application);
		
		IActivityAdapter activityAdapter = AdapterFactoryUtility.create().adtActivity();

		// Same rule as the one-argument overload, but matched against the given process instead of
		// the main one.
		if (TextUtils.isEmpty(currentProcessName)) {

			init(application);

		} else if (currentProcessName.equals(processName)) {

			init(application);

		}

		if (activityAdapter != null)
			activityAdapter.onApplicationInit(application);

	}
	

	private void init(Application application) {
		
		InitInfo initInfo = new InitInfo();

		initInfo.setBaseUrl(TSdkConfig.getInstance().get("host"));

		initInfo.setKey(TSdkConfig.getInstance().get("accessKey"));

		initInfo.setPlatformName(TSdkConfig.getInstance().get("platformName"));

		initInfo.setPlatformID(TSdkConfig.getInstance().get("platformNo"));

		initInfo.setIconSwitch(TSdkConfig.getInstance().get("iconSwitch"));
		
		// The flag is read at init time, so calling setLandscape afterwards does not reach the
		// core SDK.
		initInfo.setLandscape(isLandscape);
		
		String channelId = WalleChannelReader.getChannel(application);
		
		// This path can only switch logging on. A value other than "1" leaves the previous state.
		String logSwitch = TSdkConfig.getInstance().get("logSwitch");

		if ("1".equals(logSwitch))
			
			TSdkLogUtils.setLogSwitch(true);
		
		// When no channel can be read from the APK, channel "0001" is used.
		if(TextUtils.isEmpty(channelId)){
			
			TSdkLogUtils.d("channel id null,set default channel id");
			
			channelId  = "0001";
		}

		initInfo.setChannelID(channelId);

		initInfo.setDistributorID(TSdkConfig.getInstance().get("distributorId"));

		initInfo.setVersionID(TSdkConfig.getInstance().get("platformVersion"));
		
		String dbName = TSdkConfig.getInstance().get("gameDbName");
		
		initInfo.setDBName(dbName);
		
		// Game type is 1 only when config "single" is exactly "1", and 0 otherwise. The same key
		// drives the offline login path in Payment and User.
		int gameType = 0;
		
		String single = TSdkConfig.getInstance().get("single");
		
		if("1".equals(single)){
			gameType = 1;
		}
		
		initInfo.setGameType(gameType);

		String initJson = SampleRequest.gson.toJson(initInfo);

		TorvidorSdk.initApplication(application, initJson);

	}

	private String getAppNameByPID( Context context, int pid) {

		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Returns the first matching process name, or "" when no running process has this PID.
		for (ActivityManager.RunningAppProcessInfo processInfo : manager.getRunningAppProcesses()) {
			if (processInfo.pid == pid) {
				return processInfo.processName;
			}
		}
		return "";
	}
	
	public boolean isFinishOnTouchOutside() {
		return isFinishOnTouchOutside;
	}

	public void setFinishOnTouchOutside(boolean isFinishOnTouchOutside) {
		this.isFinishOnTouchOutside = isFinishOnTouchOutside;
	}

	public boolean isInterceptBackPass() {
		return isInterceptBackPass;
	}

	public void setInterceptBackPass(boolean isInterceptBackPass) {
		this.isInterceptBackPass = isInterceptBackPass;
	}

	public InitNotifier getInitNotifier() {
		return initNotifier;
	}

	public TSdk setInitNotifier(InitNotifier initNotifier) {
		this.initNotifier = initNotifier;
		// If the core SDK has already reported init success, a notifier set later is called at
		// once, so registering after init does not miss it.
		if(TCSdkEventReceiver.isInitSuccess && initNotifier!=null){
			initNotifier.onSuccess();
		}
		return this;
	}
	
	public PayNotifier getPayNotifier() {
		return payNotifier;
	}

	public TSdk setPayNotifier(PayNotifier payNotifier) {
		// Unlike setInitNotifier, this and the other notifier setters never replay a past event.
		this.payNotifier = payNotifier;
		return this;
	}

	public LoginNotifier getLoginNotifier() {
		return loginNotifier;
	}

	public TSdk setLoginNotifier(LoginNotifier loginNotifier) {
		this.loginNotifier = loginNotifier;
		return this;
	}

	public LogoutNotifier getLogoutNotifier() {
		return logoutNotifier;
	}

	public TSdk setLogoutNotifier(LogoutNotifier logoutNotifier) {
		this.logoutNotifier = logoutNotifier;
		return this;
	}

	public ExitNotifier getExitNotifier() {
		return exitNotifier;
	}
	

	public TSdk setExitNotifier(ExitNotifier exitNotifier) {
		this.exitNotifier = exitNotifier;
		return this;
	}

	public SwitchAccountNotifier getSwitchAccountNotifier() {
		return switchAccountNotifier;
	}

	public TSdk setSwitchAccountNotifier(SwitchAccountNotifier switchAccountNotifier) {
		this.switchAccountNotifier = switchAccountNotifier;
		return this;
	}
	
	public boolean isShowExitDialog() {
		return isShowExitDialog;
	}

	public void setShowExitDialog(boolean isShowExitDialog) {
		this.isShowExitDialog = isShowExitDialog;
	}

	public boolean isLandscape() {
		return isLandscape;
	}

	public void setLandscape(boolean isLandscape) {
		this.isLandscape = isLandscape;
	}
	
}
