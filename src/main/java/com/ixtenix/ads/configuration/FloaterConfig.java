package com.ixtenix.ads.configuration;

import com.ixtenix.funnetworks.util.NonObfuscatable;

import java.util.List;

/**
 * The grid names no floater providers, so every registered floater adapter is tried in
 * registration order.
 */
public class FloaterConfig extends BaseConfig {

    public Ad ad = new Ad();

    @Override
    public List<String> getProviderNames() {
        // With null, getWaterfall uses registration order; a manual selection still takes
        // precedence.
        return null;
    }

    public static class Ad implements NonObfuscatable {
        public long floaterLoadTimeoutSeconds = 10;
    }
}
