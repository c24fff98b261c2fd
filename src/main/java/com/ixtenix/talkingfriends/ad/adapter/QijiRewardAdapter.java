/*
 * Bridges the Qiji SDK's rewarded video to the O7Ads FullpageAdapter lifecycle. setup initialises
 * the shared SDK once through QijiInit. fetch turns the SDK's arg1 reply into a load success or
 * failure, and show forwards show success, show failure and page close to the base class. The
 * reward decision lives in shouldReward: show clears it, a playback-completed message sets it, and
 * adClosed reports it to onAdClosed and then clears it.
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

public class QijiRewardAdapter extends FullpageAdapter<QijiRewardAdapter.GridParams> {
    private final String TAG = "LIBADS_" + QijiRewardAdapter.class.getName();
    private Context context;

    public QijiRewardAdapter(Context context, String gridName, O7AdType adType) {
        super(context, gridName, adType);
        this.context = context;
        Log.i(TAG, "construct Qiji video reward adapter");
    }

    @Override
    public void setup(Activity activity) {
        super.setup(activity);
        QijiInit.initQiji(activity, getPlacementId(), getChannelId());
        Log.i(TAG, "Setup Reward AD adapter");
    }

    @Override
    public void fetch(Activity activity) {
        Log.i(TAG, "Start fetch Qiji Reward");
        requestMedia(activity);
    }

    /**
     * True from a completed-playback message until the next close or the next show, so one
     * completion rewards at most one close.
     */
    private boolean shouldReward;

    @Override
    public void show(Activity activity) {
        Log.i(TAG, "Let's show Qiji Reward");
        // Reset here so that a completion left over from an earlier show cannot reward this one.
        shouldReward = false;
        Initialization.showAd(activity, StringUtils.AD_STYLE_VIDEO, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Log.i(TAG, "Qiji show Reward Handler message code: " + msg.arg1 + " what: " + msg.what);

                // Traced: what 0, then 6, then 7 gives onAdShowSuccess and then onAdClosed(true).
                // What 0 then 7, with no 6, gives onAdClosed(false). What -1 gives onAdShowFail.
                // Other what values are ignored, and arg1 is only logged.
                switch (msg.what) {
                    case 0: // show ad success
                        adShowSuccess();
                        break;
                    case -1:
                        adShowFail();
                        break;
                    case 6: // Video ad playback completed
                        shouldReward = true;
                        Log.i(TAG, "Video playback is completed");
                        break;
                    case 7: // Video page close
                        adClosed();
                        Log.i(TAG, "Close video page");
                        break;
                }

            }
        });
    }

    @Override
    public String getPlacementId() {
        return getGridParams().appId;
    }

    public String getChannelId() {
        return getGridParams().channelId;
    }

    private void requestMedia(Activity context) {
        // Only arg1 is read: 1 reports a load, -1 a load failure with status OTHER, and anything
        // else is dropped. new Handler() needs a Looper on the calling thread.
        Initialization.fetchAd(context, StringUtils.AD_STYLE_VIDEO, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Log.i(TAG, "Qiji fetch reward Handler message code: " + msg.arg1 + " what: " + msg.what);
                switch (msg.arg1) // request success or failure
                {
                    case 1: // request success
                        adLoadSuccess();
                        break;
                    case -1: // request failure
                        adLoadFailed();
                        break;
                }
            }
        });
    }

    private void adLoadFailed() {
        Log.i(TAG, "Qiji Reward SDK onAdFailed");
        super.onAdLoadFailed(O7LoadStatus.OTHER);
    }

    private void adShowSuccess() {
        Log.i(TAG, "Qiji Reward onAdShow");
        super.onAdShowSuccess();
    }

    private void adShowFail() {
        Log.i(TAG, "Qiji Reward onAdShowFail");
        super.onAdShowFail();
    }

    private void adLoadSuccess() {
        Log.i(TAG, "Qiji Reward SDK onAdReady");
        super.onAdLoadSuccess();
    }

    private void adClicked() {
        Log.i(TAG, "Qiji Reward SDK onAdClick");
        super.onAdClicked();
    }

    private void adClosed() {
        if (shouldReward) {
            // Cleared before the base call, so a second close message for the same show reports
            // false.
            shouldReward = false;
            super.onAdClosed(true);

            Log.i(TAG, "Qiji Reward SDK onAdClose, rewarded ");
        } else {
            super.onAdClosed(false);

            Log.i(TAG, "Qiji Reward SDK onAdClose, will not reward ");
        }
    }

    /**
     * Params for Grid
     */

    public static class GridParams extends BaseAdapter.GridParams implements NonObfuscatable {
        public String appId;
        public String channelId;

        @Override
        protected String getParams() {
            // Builds "placement=" plus appId, so appId "v1" gives "placement=v1"; channelId is not
            // included.
            return new StringBuilder().append("placement=").append(appId).toString();
        }
    }

    @Override
    protected GridParams newGridParams() {
        return new GridParams();
    }
}
