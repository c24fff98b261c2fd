/*
 * Exposes adapter-provided extension features through a lazily created singleton that gets its
 * adapter factory once, in the private constructor. Feature checks and calls are forwarded to the
 * factory's extend adapter. When the factory is null, they fall back to false or null.
 */
package com.torvidor.tsdk;

import android.app.Activity;

import com.torvidor.tsdk.apiadapter.IAdapterFactory;
import com.torvidor.tsdk.utility.AdapterFactoryUtility;

public class Extend {

	public static final int SupportedSplash = 0;
	private static Extend instance = null;
	private IAdapterFactory iAdapterFactory = null;

	private Extend() {
		iAdapterFactory = AdapterFactoryUtility.create();
	}

	public static Extend getInstance() {
		if (instance == null)
			instance = new Extend();
		return instance;
	}

	/**
	 * Returns 0 without consulting the adapter.
	 */
	public int getChannelType() {
		return 0;
	}

	/**
	 * 扩展配置，根据key取值
	 */
	public String getExtrasConfig(String key) {
		return "";
	}

	/**
	 * 从Constant中挑选支持的方法，传入判断，返回boolean
	 */
	public boolean isFunctionSupported(int functionFlag) {
		return iAdapterFactory != null ? iAdapterFactory.adtExtend()
				.isFunctionSupported(functionFlag) : false;
	}

	/**
	 * 从Constant中挑选支持的方法并调用
	 */
	public String callFunction(Activity activity, int functionFlag) {
		return iAdapterFactory != null ? iAdapterFactory.adtExtend()
				.callFunction(activity, functionFlag) : null;
	}

}
