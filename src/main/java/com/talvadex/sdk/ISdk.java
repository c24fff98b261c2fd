/*
 * Declares what the platform SDK offers its host: an application-level init, account and payment
 * calls, role reports, and one method for each Activity lifecycle callback, each taking the host
 * activity, so the host must forward those callbacks for the SDK to follow it. Payment routing
 * comes back asynchronously through ThirdPayCallback. Third-party logins and form posts answer
 * through their own callback interfaces.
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
 * The platform SDK's operations: init, account, payment, role reports and the activity
 * lifecycle. Data crosses as JSON strings.
 */
public interface ISdk {
    void initApplication(Application application, String json);

    void exit(Activity activity);

    void login(Context context, String json);

    void logout(Context context, String json);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void onConfigurationChanged(Activity activity, Configuration configuration);

    void onCreate(Activity activity);

    void onDestroy(Activity activity);

    void onNewIntent(Activity activity, Intent intent);

    void onPause(Activity activity);

    void onRestart(Activity activity);

    void onResume(Activity activity);

    void onStart(Activity activity);

    void onStop(Activity activity);

    void pay(Context context, String orderInfo, String roleInfo, String userInfo);

    void singleLogin(Context context, String json);

    void singleLoginByCustomEvent(Context context, String json, int loginSuccessEventId, int loginFailedEventId);

    void singleUpdateOrder(String accessKey, String order);

    void submitRoleInfo(Context context, String userJson, String roleJson, int state);

    /**
     * No value is returned; the answer arrives through the callback, either torvidorPay for the
     * platform's own route or thirdPay with the order id the server created.
     */
    void thirdPay(String orderInfo, String roleInfo, String userInfo, ThirdPayCallback callback);

    void thirdPlatformLogin(String path, Object thirdLoginBean);

    void thirdPlatformLogin(String path, Object thirdLoginBean, Class<?> clazz, ThirdLoginCallback callback);

    void thirdPlatformPay(String path, String orderInfo, String roleInfo, String userInfo, Object thirdPayBean);

    void postFormData(String path, Object bean, Object okCallback);

    void postFormData(String path, Object thirdLoginBean, Class<?> clazz, RequestCallBack callback);
}
