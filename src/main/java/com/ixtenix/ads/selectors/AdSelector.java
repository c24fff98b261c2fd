package com.ixtenix.ads.selectors;

import android.app.Activity;

import com.ixtenix.ads.adapters.BaseAdapter;
import com.ixtenix.ads.configuration.BaseConfig;
import com.ixtenix.ads.utils.AgeGateInfo;

import java.util.List;

/**
 * Picks the adapter that loaded an ad out of a list of candidates.
 */
public interface AdSelector<T extends BaseConfig> {
    AgeGateInfo getAgeGateInfo();

    /**
     * Blocks while the adapters fetch; must not be called on the UI thread.
     *
     * @return the adapter holding a loaded ad, or null
     */
    BaseAdapter selectAd(Activity activity, T config, List<BaseAdapter> gridAndRegisteredProviders);

    void setDebugMode(boolean debugMode);
}
