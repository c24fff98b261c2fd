// Stand-in for the Jinke platform entry (com.jinke.demand.JinkeRealize): keeps the host activity
// and the open id it is told; no platform service behind it.
package com.jinke.demand;

import android.app.Activity;
import android.util.Log;

public class JinkeRealize implements JinkeInterface {

    private static final String TAG = "JinkeRealize";
    static Activity activity;
    static String openId;

    public static void Init(Activity hostActivity) {
        activity = hostActivity;
        Log.d(TAG, "Init " + hostActivity.getClass().getSimpleName());
    }

    @Override
    public void OpenId(String id) {
        openId = id;
        Log.d(TAG, "OpenId " + id);
    }
}
