/*
 * Channel setup contract: activity-bound init, update check and exit, plus version and exit-dialog
 * queries.
 */
package com.torvidor.tsdk.apiadapter;

import android.app.Activity;

public interface ISdkAdapter {
    void init(Activity activity);

    void checkUpdate(Activity activity);

    void exit(Activity activity);

    String getSdkSubVersion();

    boolean isShowExitDialog();

    String getChannelSdkVersion();
}
