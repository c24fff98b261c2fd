/*
 * Fills the channel hooks for a build with no channel SDK: init and update checks only log, exit
 * finishes the host activity, and the exit-dialog choice is read from TSdk.
 */
package com.torvidor.tsdk.apiadapter.undefined;

import android.app.Activity;

import com.torvidor.tsdk.TSdk;
import com.torvidor.tsdk.apiadapter.ISdkAdapter;
import com.torvidor.utils.TSdkLogUtils;

/**
 * No channel SDK to set up or update; exit finishes the activity, as Sdk.exit leaves that to the
 * adapter.
 */
public class SdkAdapter implements ISdkAdapter {

    private static final String SDK_SUB_VERSION = "1.0";

    @Override
    public void init(Activity activity) {
        TSdkLogUtils.d("init: no channel sdk");
    }

    @Override
    public void checkUpdate(Activity activity) {
        TSdkLogUtils.d("checkUpdate: no channel update");
    }

    @Override
    public void exit(Activity activity) {
        TSdkLogUtils.d("exit");
        activity.finish();
    }

    @Override
    public String getSdkSubVersion() {
        return SDK_SUB_VERSION;
    }

    @Override
    public boolean isShowExitDialog() {
        return TSdk.getInstance().isShowExitDialog();
    }

    @Override
    public String getChannelSdkVersion() {
        // An empty string, not null, marks that there is no channel SDK version.
        return "";
    }
}
