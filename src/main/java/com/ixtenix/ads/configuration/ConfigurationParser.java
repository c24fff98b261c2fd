package com.ixtenix.ads.configuration;

import android.content.Context;
import android.support.annotation.Nullable;

import com.ixtenix.ads.utils.logging.O7AdsLogger;
import com.ixtenix.ads.utils.logging.O7AdsLoggerFactory;
import com.ixtenix.funnetworks.util.Util;

import java.io.IOException;

public class ConfigurationParser {

    private static final String TAG = ConfigurationParser.class.getSimpleName();

    private final Context mApplicationContext;
    private final O7AdsLogger mLogger;

    public ConfigurationParser(Context applicationContext) {
        mApplicationContext = applicationContext;
        mLogger = O7AdsLoggerFactory.getO7AdsLogger(this);
    }

    @Nullable
    public <T extends BaseConfig> T getConfig( Class<T> configClass) {

        T result = null;
        try {
            // The grid JSON is read from the "jsonResponse" entry and mapped onto configClass.
            result = Util.JSONToObj(mApplicationContext, "jsonResponse", configClass);

            PeriodicAdsConfig config = com.ixtenix.ads.utils.Util
                .usePeriodicAdsOverGridAds(mApplicationContext, PeriodicAdsConfig.class);

            // Periodic ads apply only over a grid config that was read; an empty grid gives null.
            if (config != null && result != null) {
                // set ip once from periodicAds. ip is already set in grid,
                // but now we have option to overwrite it with periodicAds ip.
                result.ip = config.ip;
                // Only the provider list belonging to the requested config type is replaced; any
                // other BaseConfig subclass keeps its grid providers and gets only the ip.
                if(BannerConfig.class == configClass){
                    BannerConfig bannerConfig = (BannerConfig) result;
                    bannerConfig.adProviderPriority = config.adProviderPriority;
                }else if (InterstitialConfig.class == configClass){
                    InterstitialConfig interstitialConfig = (InterstitialConfig) result;
                    interstitialConfig.fullPageAdProviders = config.fullPageAdProviders;
                }else if(ClipConfig.class == configClass){
                    ClipConfig clipConfig = (ClipConfig) result;
                    clipConfig.adRewardsProviders = config.adRewardsProviders;
                }
            }

        } catch (IOException e) {
            // On a read failure this logs and returns null, or the partially updated result if a
            // later step failed, so callers must handle null.
            mLogger.error(TAG, "Error occured whilst trying to get grid JSON.", e);
            e.printStackTrace();
        }
        return result;
    }
}
