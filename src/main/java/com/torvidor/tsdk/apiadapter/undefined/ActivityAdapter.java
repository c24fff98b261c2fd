package com.torvidor.tsdk.apiadapter.undefined;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import com.torvidor.tcsdk.TorvidorSdk;
import com.torvidor.tsdk.apiadapter.IActivityAdapter;
import com.torvidor.utils.TSdkLogUtils;

/**
 * Forwards the host activity's lifecycle callbacks to TorvidorSdk so the channel SDK sees the same
 * lifecycle as the game.
 */
public class ActivityAdapter implements IActivityAdapter {


    /**
     * Only logs; nothing is forwarded to TorvidorSdk at application start.
     */
    @Override
    public void onApplicationInit(Context context) {
        TSdkLogUtils.d("onApplicationInit");
    }

    @Override
    public void onCreate(Activity activity) {
        TSdkLogUtils.d("onCreate");
        TorvidorSdk.onCreate(activity);
    }

    @Override
    public void onDestroy(Activity activity) {
        TSdkLogUtils.d("onDestroy");
        TorvidorSdk.onDestroy(activity);
    }

    @Override
    public void onStart(Activity activity) {
        TorvidorSdk.onStart(activity);
    }

    @Override
    public void onStop(Activity activity) {
        TorvidorSdk.onStop(activity);
    }
    @Override
    public void onResume(Activity activity) {
        TSdkLogUtils.d("onResume");
        TorvidorSdk.onResume(activity);
    }

    @Override
    public void onPause(Activity activity) {
        TSdkLogUtils.d("onPause");
        TorvidorSdk.onPause(activity);
    }

    @Override
    public void onRestart(Activity activity) {
        TSdkLogUtils.d("onRestart");
        TorvidorSdk.onRestart(activity);
    }

    /**
     * The intent-only overload is only logged; the activity overload below is the one that reaches
     * TorvidorSdk.
     */
    @Override
    public void onNewIntent(Intent intent) {
        TSdkLogUtils.d("onNewIntent");
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        TorvidorSdk.onNewIntent(activity,intent);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        TorvidorSdk.onActivityResult(activity,requestCode,resultCode,data);
    }

    /**
     * The argument order is swapped when forwarding: TorvidorSdk takes the activity first, then
     * the configuration.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig,Activity activity) {
        TSdkLogUtils.d("onConfigurationChanged");
        TorvidorSdk.onConfigurationChanged(activity,newConfig);
    }

}
