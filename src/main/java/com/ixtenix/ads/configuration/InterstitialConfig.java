/*
 * Interstitial grid settings: fullPageAdProviders gives the waterfall order, and the interstitial
 * load timeout defaults to 10 seconds.
 */
package com.ixtenix.ads.configuration;

import com.ixtenix.funnetworks.util.NonObfuscatable;

import java.util.List;

public class InterstitialConfig extends BaseConfig {

    public Ad ad = new Ad();

    public List<String> fullPageAdProviders;

    @Override
    public List<String> getProviderNames() {
        return fullPageAdProviders;
    }

    public static class Ad implements NonObfuscatable {
        public long interstitialLoadTimeoutSeconds = 10;
    }
}
