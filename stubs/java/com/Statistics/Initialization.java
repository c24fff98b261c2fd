// Stand-in for the Statistics SDK (com.Statistics.Initialization): keeps the keys it was set up
// with and logs each recharge event; nothing is sent anywhere.
package com.Statistics;

import android.app.Activity;
import android.util.Log;

public class Initialization {

    private static final String TAG = "Statistics";
    static String gameName;
    static String store;

    public static void init(Activity activity, String game, String storeName, String gameKey, String channelKey) {
        gameName = game;
        store = storeName;
        Log.d(TAG, "init " + game + " " + storeName + " " + gameKey + " " + channelKey);
    }

    public static void sendRechargeEvent(Activity activity, String itemId, String orderId, Double price,
            OrderState state) {
        Log.d(TAG, "recharge " + state + " " + itemId + " " + orderId + " " + price + " (" + gameName + ", " + store + ")");
    }
}
