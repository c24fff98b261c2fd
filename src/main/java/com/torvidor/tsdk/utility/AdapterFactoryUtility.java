package com.torvidor.tsdk.utility;

import com.torvidor.tsdk.apiadapter.IAdapterFactory;
import com.torvidor.tsdk.apiadapter.undefined.AdapterFactory;

/**
 * The channel's adapter factory. This build carries no channel SDK, so it is always the
 * "undefined" one, which talks to the platform SDK directly. Never null.
 */
public class AdapterFactoryUtility {

    private static IAdapterFactory factory;

    /**
     * Synchronized so two first calls cannot make two factories, and so two sets of adapters.
     */
    public static synchronized IAdapterFactory create() {
        if (factory == null) {
            factory = new AdapterFactory();
        }
        return factory;
    }
}
