/*
 * Starts the Qiji SDK through Initialization.init, guarded by a static flag so that the setup
 * calls of the three Qiji adapters initialise it only once.
 */
package com.ixtenix.talkingfriends.ad.adapter;

import android.app.Activity;

import com.ixtenix.funnetworks.util.Log;
import com.quanonor.Initialization;

public class QijiInit {
    private static String TAG = "LIBADS_" + QijiInit.class.getName();
    public static boolean isInited = false;

    /**
     * Passes fixed values, and neither reads nor sets isInited.
     */
    public static void initQiji(Activity activity) {
        Log.i(TAG, "Qiji SDK initing, using test channel");
        Initialization.init(activity, "1", "test");
    }

    public static void initQiji(Activity activity, String placementId, String channelId) {
        // Later calls, even with a different app key or channel, are only logged, so the first
        // pair passed in stays in effect.
        if (isInited) {
            Log.i(TAG, "Qiji SDK already Inited, return, appKey " + placementId + " channelID " + channelId);
        } else {
            Log.i(TAG, "QijiInit start init Qiji SDK appkey: " + placementId + " channel id: " + channelId);
            Initialization.init(activity, placementId, channelId);
            isInited = true;

            Initialization.setDebuggable(activity, true);
        }
    }

}
