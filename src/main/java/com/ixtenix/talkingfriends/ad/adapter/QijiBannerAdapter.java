/*
 * Bridges the Qiji SDK's banner to the O7Ads BannerAdapter lifecycle. setup initialises the shared
 * SDK once with the grid's appId and channelId. fetch asks the SDK for a banner, and the SDK
 * answers through a Handler whose messages are mapped onto the base class's load, show, click and
 * close callbacks. The view built on the first successful message is kept in bannerContainer,
 * which getView returns.
 */
package com.ixtenix.talkingfriends.ad.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.ixtenix.ads.adapters.BannerAdapter;
import com.ixtenix.ads.adapters.BaseAdapter;
import com.ixtenix.ads.interfaces.O7AdType;
import com.ixtenix.ads.interfaces.O7LoadStatus;
import com.ixtenix.funnetworks.util.Log;
import com.ixtenix.funnetworks.util.NonObfuscatable;
import com.quanonor.Initialization;
import com.quanonor.StringUtils;

public class QijiBannerAdapter extends BannerAdapter<QijiBannerAdapter.GridParams> {
    private final String TAG = "LIBADS_" + QijiBannerAdapter.class.getName();
    private Context context;
    private String gridName;
    /**
     * Null from the start of each fetch until that fetch's first success message, and null after a
     * failure, so getView returns null during those times.
     */
    private View bannerContainer;

    @Override
    public View getView() {
        View view = null;
        if (bannerContainer != null) {
            Log.d(TAG, "Qiji Banner getView return banner's view");
            view = bannerContainer;
        } else {
            Log.d(TAG, "Qiji Banner getView return null");
        }
        return view;
    }

    @Override
    public void setup(Activity activity) {
        super.setup(activity);
        QijiInit.initQiji(activity, getPlacementId(), getChannelId());
        Log.d(TAG, "Setup Qiji Banner AD provider");
    }

    @Override
    public void fetch(Activity activity) {
        Log.d(TAG, "Start fetch Qiji Banner");
        requestBanner(activity);
    }

    @Override
    public void show(Activity activity) {
        Log.d(TAG, "Let's show Qiji Banner");
    }

    @Override
    public String getPlacementId() {
        return getGridParams().appId;
    }

    public String getChannelId() {
        return getGridParams().channelId;
    }

    public QijiBannerAdapter(Context context, String gridName, O7AdType adType) {
        super(context, gridName, adType);
        this.context = context;
        this.gridName = gridName;
        Log.d(TAG, "construct Qiji Banner adapter");
    }

    private void requestBanner(Activity context) {
        // Clearing first makes the first success message of this fetch report a load and build a
        // fresh view, rather than being taken as an event of the previous banner.
        bannerContainer = null;
        // new Handler() binds to the calling thread's Looper, so fetch must run on a thread that
        // has one, such as the main thread. The handler reads arg1 for the request outcome and
        // what for the event kind.
        Initialization.fetchAd(context, StringUtils.AD_STYLE_BANNER, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Log.i(TAG, "Qiji fetch Banner Handler message code: " + msg.arg1 + " what: " + msg.what);

                // Traced: arg1 1 with what 0 right after a fetch gives onAdLoadSuccess, a new
                // view, then onAdShowSuccess. A later arg1 1 with what 1 gives only onAdClicked.
                // arg1 -1 reports a load failure with status OTHER, and any other arg1 is ignored.
                switch (msg.arg1) // request success or failure
                {
                    case 1: // request success
                        // The first success message of a fetch is the load: success is reported
                        // before the banner view exists, so getView can still return null at that
                        // point. Later ones carry the shown banner's events.
                        if (bannerContainer == null) {
                            adBannerReady();
                            bannerContainer = Initialization.bannerAdView(context, new Handler());
                        }
                        switch (msg.what) {
                            case 0: // show success
                                onBannerAdShow();
                                break;
                            case 1: // Ad Click
                                onBannerAdClick();
                                break;
                            case 2: // Ad Close
                                onBannerAdClose();
                                break;
                        }
                        break;
                    case -1: // request failure
                        onBannerLoadFail();
                        break;
                }
            }
        });
    }

    @Override
    protected GridParams newGridParams() {
        return new GridParams();
    }

    private void onBannerLoadFail() {
        Log.d(TAG, "Qiji Banner onAdFailed:");
        super.onAdLoadFailed(O7LoadStatus.OTHER);
    }

    public void adBannerReady() {
        Log.d(TAG, "Qiji Banner onAdReady");
        super.onAdLoadSuccess();

    }

    public void onBannerAdShow() {
        Log.d(TAG, "Qiji Banner onAdShow");
        super.onAdShowSuccess();
    }

    public void onBannerAdClick() {
        Log.d(TAG, "Qiji Banner onAdClick");
        super.onAdClicked();
    }

    public void onBannerAdClose() {
        Log.d(TAG, "Qiji Banner onAdClose");
        super.onAdClosed(false);
    }

    /**
     * Params for Grid
     */

    public static class GridParams extends BaseAdapter.GridParams implements NonObfuscatable {
        public String appId;
        public String channelId;

        @Override
        protected String getParams() {
            // Builds "placement=" plus appId, so appId "abc" gives "placement=abc" and a null
            // appId gives "placement=null"; channelId is left out.
            return new StringBuilder().append("placement=").append(appId).toString();
        }
    }
}
