package com.ixtenix.ads.configuration;

import java.util.List;

/**
 * The periodically refreshed provider lists ("periodicAdResponse"), which replace the grid's when
 * newer.
 */
public class PeriodicAdsConfig extends BaseConfig {

    public List<String> adProviderPriority;
    public List<String> fullPageAdProviders;
    public List<String> adRewardsProviders;

    @Override
    public List<String> getProviderNames() {
        // Null, so these lists are never taken as a waterfall; they are read field by field.
        return null;
    }
}
