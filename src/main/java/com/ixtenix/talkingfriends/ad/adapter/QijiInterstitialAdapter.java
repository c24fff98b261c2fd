/*
 * Bridges the Qiji SDK's interstitial to the O7Ads FullpageAdapter lifecycle. setup initialises
 * the shared SDK through QijiInit with the grid's appId and channelId. fetch requests an
 * interstitial and turns the SDK's Handler reply into a load success or failure. show asks the SDK
 * to display the ad and forwards show success and page close to the base class. Each request gets
 * its own Handler; fetch replies are read from arg1 and show replies from what.
 */
package com.ixtenix.talkingfriends.ad.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ixtenix.ads.adapters.BaseAdapter;
import com.ixtenix.ads.adapters.FullpageAdapter;
import com.ixtenix.ads.interfaces.O7AdType;
import com.ixtenix.ads.interfaces.O7LoadStatus;
import com.ixtenix.funnetworks.util.Log;
import com.ixtenix.funnetworks.util.NonObfuscatable;
import com.quanonor.Initialization;
import com.quanonor.StringUtils;

public class QijiInterstitialAdapter extends FullpageAdapter<QijiInterstitialAdapter.GridParams> {
    private final String TAG = "LIBADS_" + QijiInterstitialAdapter.class.getName();
    private Context context;

    public QijiInterstitialAdapter(Context context, String gridName, O7AdType adType) {
        super(context, gridName, adType);
        this.context = context;
        Log.i(TAG, "construct Qiji interstitial adapter");
    }

    @Override
    public void setup(Activity activity) {
        super.setup(activity);
        // QijiInit ignores this call if another Qiji adapter's setup has already run, so this
        // grid's appId and channelId take effect only when this setup runs first.
        QijiInit.initQiji(activity, getPlacementId(), getChannelId());
        Log.i(TAG, "Qiji Intertsitial setup");
    }

    @Override
    public void fetch(Activity activity) {
        Log.i(TAG, "Start fetch Qiji Intertstitial");
        requestInterstitial(activity);
    }

    @Override
    public void show(Activity activity) {
        Log.i(TAG, "Let's show Qiji Interstitial");
        // Show results come in through what: 0 success, -1 failure, 7 closed. Failure is only
        // logged and the base adapter is not told.
        Initialization.showAd(activity, StringUtils.AD_STYLE_INTERSTITIAL, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Log.i(TAG, "Qiji show Interstitial Handler message code: " + msg.arg1 + " what: " + msg.what);

                switch (msg.what) {
                    case 0: // show ad success
                        adShowSuccess();
                        break;
                    case -1:
                        Log.i(TAG, "Qiji show Interstitial Handler fail");
                        break;
                    case 7: // ad page close
                        // Reports the close with false, the value QijiRewardAdapter also uses when
                        // playback did not complete.
                        adClosed();
                        break;
                }
            }
        });
    }

    @Override
    public String getPlacementId() {
        // The grid's appId serves both as the placement id and as the app key handed to QijiInit.
        return getGridParams().appId;
    }

    public String getChannelId() {
        return getGridParams().channelId;
    }

    private void requestInterstitial(Activity context) {
        // Traced: arg1 1 gives onAdLoadSuccess, and arg1 -1 gives onAdLoadFailed with status
        // OTHER. Any other arg1 value is dropped whatever what holds, because only arg1 is read
        // here.
        Initialization.fetchAd(context, StringUtils.AD_STYLE_INTERSTITIAL, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Log.i(TAG, "Qiji fetch interstitial Handler message code: " + msg.arg1 + " what: " + msg.what);
                switch (msg.arg1) // request success or failure
                {
                    case 1: // request success
                        adReady();
                        break;
                    case -1: // request failure
                        adLoadFailed();
                        break;
                }
            }
        });
    }

    private void adLoadFailed() {
        Log.i(TAG, "Qiji interstitial SDK onAdFailed");
        super.onAdLoadFailed(O7LoadStatus.OTHER);
    }

    private void adShowSuccess() {
        Log.i(TAG, "Qiji interstitial onAdShow");
        super.onAdShowSuccess();
    }

    private void adReady() {
        Log.i(TAG, "Qiji interstitial SDK onAdReady");
        super.onAdLoadSuccess();
    }

    private void adClicked() {
        Log.i(TAG, "Qiji interstitial SDK onAdClick");
        super.onAdClicked();
    }

    private void adClosed() {
        Log.i(TAG, "Qiji interstitial SDK onAdClose");
        super.onAdClosed(false);
    }

    @Override
    protected GridParams newGridParams() {
        return new GridParams();
    }

    public static class GridParams extends BaseAdapter.GridParams implements NonObfuscatable {
        public String appId;
        public String channelId;

        @Override
        protected String getParams() {
            // Uses appId, as the banner and reward adapters do.
            return new StringBuilder().append("placement=").append(appId).toString();
        }
    }
}
