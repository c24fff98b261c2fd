/*
 * Builds the five channel adapters once, when the factory is constructed, and returns the same
 * instance on every call. Any state an adapter keeps therefore lasts as long as the factory does.
 */
package com.torvidor.tsdk.apiadapter.undefined;

import com.torvidor.tsdk.apiadapter.IActivityAdapter;
import com.torvidor.tsdk.apiadapter.IAdapterFactory;
import com.torvidor.tsdk.apiadapter.IExtendAdapter;
import com.torvidor.tsdk.apiadapter.IPayAdapter;
import com.torvidor.tsdk.apiadapter.ISdkAdapter;
import com.torvidor.tsdk.apiadapter.IUserAdapter;

/**
 * Adapters for a build without a channel SDK: everything goes straight to the platform SDK.
 * Each adapter is made once.
 */
public class AdapterFactory implements IAdapterFactory {

    /**
     * Field initializers run in the constructor, so every adapter exists before the first getter
     * call. AdapterFactoryUtility keeps a single factory, so these adapters are shared
     * process-wide.
     */
    private final IActivityAdapter activityAdapter = new ActivityAdapter();
    private final IUserAdapter userAdapter = new UserAdapter();
    private final IPayAdapter payAdapter = new PayAdapter();
    private final ISdkAdapter sdkAdapter = new SdkAdapter();
    private final IExtendAdapter extendAdapter = new ExtendAdapter();

    @Override
    public IActivityAdapter adtActivity() {
        return activityAdapter;
    }

    @Override
    public IUserAdapter adtUser() {
        return userAdapter;
    }

    @Override
    public IPayAdapter adtPay() {
        return payAdapter;
    }

    @Override
    public ISdkAdapter adtSdk() {
        return sdkAdapter;
    }

    @Override
    public IExtendAdapter adtExtend() {
        return extendAdapter;
    }
}
