/*
 * Registers Qiji-backed adapters with O7Ads for whichever formats setAdType enabled. register adds
 * the new adapters to the set returned by O7Ads.getAdapters, passes that whole set to
 * O7Ads.registerProviders and returns it, so setAdType must run first. If every flag is false,
 * only the adapters already in that set are registered.
 */
package com.ixtenix.talkingfriends.ad;

import android.content.Context;

import com.ixtenix.ads.O7Ads;
import com.ixtenix.ads.adapters.BaseAdapter;
import com.ixtenix.ads.interfaces.O7AdType;
import com.ixtenix.funnetworks.util.Log;
import com.ixtenix.talkingfriends.ad.adapter.QijiBannerAdapter;
import com.ixtenix.talkingfriends.ad.adapter.QijiInterstitialAdapter;
import com.ixtenix.talkingfriends.ad.adapter.QijiRewardAdapter;

import java.util.Set;

public class JinkeAdProvider extends BaseProvider {
    private final String TAG = "LIBADS_" + JinkeAdProvider.class.getName();

    @Override
    public Set<BaseAdapter> register(Context context) {
        Log.i(TAG, "Jinke AD provider start register adapter");
        Set<BaseAdapter> adapterSet = O7Ads.getAdapters(context);
        //register banner adapter
        if (hasBanner) {
            QijiBannerAdapter qijiBannerAdapter = new QijiBannerAdapter(context, "jinke", O7AdType.BANNER);
            adapterSet.add(qijiBannerAdapter);
        }

        //register interstitial adapter
        if (hasInterstitial) {
            QijiInterstitialAdapter qijiInterstitialAdapter = new QijiInterstitialAdapter(context, "jinke", O7AdType.INTERSTITIAL);
            adapterSet.add(qijiInterstitialAdapter);
        }

        //register video reward adapter
        if (hasVideo) {
            QijiRewardAdapter qijiRewardAdapter = new QijiRewardAdapter(context, "jinkeclips", O7AdType.REWARDED);
            adapterSet.add(qijiRewardAdapter);
        }

        O7Ads.registerProviders(adapterSet);

        Log.i(TAG, "Jinke AD provider all adapters registered");
        return adapterSet;
    }
}
