// Stand-in for the platform SDK core (com.torvidor.tcsdk.TorvidorSdk), a billing and sign-in
// service. It answers through the SDK's own events (EventPublisher ids that TCSdkEventReceiver
// subscribes to): login gives a plain local user, and every pay is answered unpaid unless a test's
// own call to setPaid(true) says otherwise. The order's cpDate is echoed back as the pay extras.
package com.torvidor.tcsdk;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.Log;

import com.talvadex.sdk.callback.ThirdPayCallback;
import com.talvadex.sdk.event.BaseReceiver;
import com.talvadex.sdk.event.EventPublisher;

import org.json.JSONObject;

public class TorvidorSdk {

    private static final String TAG = "TorvidorSdk";

    public static final int EVENT_INIT_SUCCESS = 0;
    public static final int EVENT_LOGIN_SUCCESS = 1;
    public static final int EVENT_LOGOUT = 3;
    public static final int EVENT_PAY_SUCCESS = 4;
    public static final int EVENT_PAY_FAILED = 5;

    /** The one local account of this stand-in. */
    static final String LOCAL_USER_JSON = "{\"UserName\":\"local\",\"UID\":\"local-user\",\"Token\":\"local-token\"}";

    private static TCSdkEventReceiver receiver;
    private static boolean paid = false;
    private static int orderCount = 0;

    /** Only a test's own call may make payments succeed. */
    public static synchronized void setPaid(boolean isPaid) {
        paid = isPaid;
    }

    public static void initApplication(Application application, String initJson) {
        Log.d(TAG, "initApplication " + initJson);
        // one receiver, made on the current main looper; an earlier one is replaced
        synchronized (TorvidorSdk.class) {
            if (receiver != null) {
                unregisterSDKEventReceiver(receiver);
            }
            receiver = new TCSdkEventReceiver();
        }
        registerSDKEventReceiver(receiver);
        EventPublisher.instance().publish(EVENT_INIT_SUCCESS);
    }

    public static void registerSDKEventReceiver(BaseReceiver eventReceiver) {
        BaseReceiver.register(eventReceiver);
    }

    public static void unregisterSDKEventReceiver(BaseReceiver eventReceiver) {
        BaseReceiver.unregister(eventReceiver);
    }

    public static void login(Activity activity, String json) {
        EventPublisher.instance().publish(EVENT_LOGIN_SUCCESS, LOCAL_USER_JSON);
    }

    public static void singleLogin(Activity activity, String json) {
        EventPublisher.instance().publish(EVENT_LOGIN_SUCCESS, LOCAL_USER_JSON);
    }

    public static void singleLoginByCustomEvent(Activity activity, String json, int loginSuccessEventId,
            int loginFailedEventId) {
        EventPublisher.instance().publish(loginSuccessEventId, LOCAL_USER_JSON);
    }

    public static void logout(Activity activity, String json) {
        EventPublisher.instance().publish(EVENT_LOGOUT, "logout");
    }

    public static void pay(Activity activity, String orderJson, String roleJson, String userJson) {
        String cpDate = "";
        try {
            cpDate = new JSONObject(orderJson).optString("cpDate", "");
        } catch (Exception e) {
            Log.w(TAG, "unreadable order " + orderJson);
        }
        boolean isPaid;
        String orderId;
        synchronized (TorvidorSdk.class) {
            isPaid = paid;
            orderId = "standin-order-" + (++orderCount);
        }
        Log.d(TAG, "pay " + orderId + " paid=" + isPaid + " " + orderJson);
        if (isPaid) {
            EventPublisher.instance().publish(EVENT_PAY_SUCCESS, orderId, cpDate);
        } else {
            EventPublisher.instance().publish(EVENT_PAY_FAILED, orderId, "unpaid");
        }
    }

    /** No channel payment here: the server always picks the platform's own payment. */
    public static void thirdPay(Activity activity, String orderJson, String roleJson, String userJson,
            ThirdPayCallback callback) {
        callback.torvidorPay();
    }

    public static void submitRoleInfo(Activity activity, String userJson, String roleJson, int state) {
        Log.d(TAG, "submitRoleInfo " + state + " " + roleJson);
    }

    public static void exit(Activity activity) {
        Log.d(TAG, "exit");
    }

    // The platform has no screens of its own here, so the lifecycle is only logged.

    public static void onCreate(Activity activity) {
        Log.d(TAG, "onCreate");
    }

    public static void onStart(Activity activity) {
        Log.d(TAG, "onStart");
    }

    public static void onRestart(Activity activity) {
        Log.d(TAG, "onRestart");
    }

    public static void onResume(Activity activity) {
        Log.d(TAG, "onResume");
    }

    public static void onPause(Activity activity) {
        Log.d(TAG, "onPause");
    }

    public static void onStop(Activity activity) {
        Log.d(TAG, "onStop");
    }

    public static void onDestroy(Activity activity) {
        Log.d(TAG, "onDestroy");
    }

    public static void onNewIntent(Activity activity, Intent intent) {
        Log.d(TAG, "onNewIntent");
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult " + requestCode + " " + resultCode);
    }

    public static void onConfigurationChanged(Activity activity, Configuration configuration) {
        Log.d(TAG, "onConfigurationChanged");
    }
}
