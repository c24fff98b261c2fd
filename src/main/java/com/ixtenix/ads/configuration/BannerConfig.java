/*
 * Banner grid settings: adProviderPriority gives the waterfall order, and the banner load timeout
 * defaults to 10 seconds.
 */
package com.ixtenix.ads.configuration;

import com.ixtenix.funnetworks.util.NonObfuscatable;

import java.util.List;

public class BannerConfig extends BaseConfig {

    public Ad ad = new Ad();

    public List<String> adProviderPriority;

    @Override
    public List<String> getProviderNames() {
        return adProviderPriority;
    }

    public static class Ad implements NonObfuscatable {
        public long bannerLoadTimeoutSeconds = 10;
    }
}
