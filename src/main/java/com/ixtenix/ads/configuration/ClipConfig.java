/*
 * Rewarded video grid settings: adRewardsProviders gives the waterfall order, and the clip load
 * timeout defaults to 15 seconds.
 */
package com.ixtenix.ads.configuration;

import com.ixtenix.funnetworks.util.NonObfuscatable;

import java.util.List;

public class ClipConfig extends BaseConfig {

    public Ad ad = new Ad();

    public List<String> adRewardsProviders;

    @Override
    public List<String> getProviderNames() {
        return adRewardsProviders;
    }

    public static class Ad implements NonObfuscatable {
        public long rewardedClipLoadTimeoutSeconds = 15;
    }
}
