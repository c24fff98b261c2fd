package com.torvidor.tsdk.apiadapter;

/**
 * Makes the adapters of one channel.
 */
public interface IAdapterFactory {
    /**
     * One getter per adapter area; AdapterFactoryUtility hands out the factory itself.
     */
    IActivityAdapter adtActivity();

    IUserAdapter adtUser();

    IPayAdapter adtPay();

    ISdkAdapter adtSdk();

    IExtendAdapter adtExtend();
}
