/*
 * Implements every ISdk operation as an empty method, so each lifecycle, login, logout, payment,
 * role-report, order-update and form-post call is accepted and returns at once with no effect.
 * Nothing is stored, nothing is published through the event classes, and no callback handed in is
 * ever invoked.
 */
package com.talvadex.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import com.talvadex.sdk.callback.RequestCallBack;
import com.talvadex.sdk.callback.ThirdLoginCallback;
import com.talvadex.sdk.callback.ThirdPayCallback;

/**
 * Usable wherever an ISdk is needed but no real behaviour is wanted; because every override is
 * empty, the order of lifecycle calls does not matter here.
 */
public class SdkIml implements ISdk {
    @Override
    public void initApplication(Application application, String json) {

    }

    @Override
    public void exit(Activity activity) {

    }

    @Override
    public void login(Context context, String json) {

    }

    @Override
    public void logout(Context context, String json) {

    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onConfigurationChanged(Activity activity, Configuration configuration) {

    }

    @Override
    public void onCreate(Activity activity) {

    }

    @Override
    public void onDestroy(Activity activity) {

    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {

    }

    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public void onRestart(Activity activity) {

    }

    @Override
    public void onResume(Activity activity) {

    }

    @Override
    public void onStart(Activity activity) {

    }

    @Override
    public void onStop(Activity activity) {

    }

    /**
     * The order, role and user strings are ignored, so no payment event of any kind follows a
     * call.
     */
    @Override
    public void pay(Context context, String orderInfo, String roleInfo, String userInfo) {

    }

    @Override
    public void singleLogin(Context context, String json) {

    }

    @Override
    public void singleLoginByCustomEvent(Context context, String json, int loginSuccessEventId, int loginFailedEventId) {

    }

    @Override
    public void singleUpdateOrder(String accessKey, String order) {

    }

    @Override
    public void submitRoleInfo(Context context, String userJson, String roleJson, int state) {

    }

    /**
     * The ThirdPayCallback is never called, so a caller waiting on it gets no success or failure.
     */
    @Override
    public void thirdPay(String orderInfo, String roleInfo, String userInfo, ThirdPayCallback callback) {

    }

    @Override
    public void thirdPlatformLogin(String path, Object thirdLoginBean) {

    }

    /**
     * Neither overload of thirdPlatformLogin uses clazz or ThirdLoginCallback, so no login result
     * reaches the caller.
     */
    @Override
    public void thirdPlatformLogin(String path, Object thirdLoginBean, Class<?> clazz, ThirdLoginCallback callback) {

    }

    @Override
    public void thirdPlatformPay(String path, String orderInfo, String roleInfo, String userInfo, Object thirdPayBean) {

    }

    @Override
    public void postFormData(String path, Object bean, Object okCallback) {

    }

    /**
     * The RequestCallBack is dropped as well, and no request is made.
     */
    @Override
    public void postFormData(String path, Object thirdLoginBean, Class<?> clazz, RequestCallBack callback) {

    }
}
