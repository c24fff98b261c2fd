// Stand-in for the jkjoy user-center and pay-report SDK (com.jkjoy.Initialization): its login is a
// plain local user, reported as soon as a listener is set; pay reports and lifecycle calls are
// only logged.
package com.jkjoy;

import android.app.Activity;
import android.util.Log;

public class Initialization {

    private static final String TAG = "jkjoy";

    public static void init(Activity activity) {
        Log.d(TAG, "init");
    }

    public static void onActivityCreate(Activity activity) {
        Log.d(TAG, "onActivityCreate");
    }

    public static void setLoginListener(LoginListener listener) {
        listener.onLoginSuccess("success", "", 0, "local-openid", "local-user");
    }

    public static void paySuccess(int a, String b, int c, int d, int e, String iapId, int fen, String currency,
            String orderId, String store, int f) {
        Log.d(TAG, "paySuccess " + iapId + " " + fen + " " + currency + " " + orderId + " " + store);
    }

    public static void payFail(int a, String b, int c, int d, int e, String iapId, int fen, String currency,
            String orderId, String store, int f) {
        Log.d(TAG, "payFail " + iapId + " " + fen + " " + currency + " " + orderId + " " + store);
    }

    public static void payCancel(int a, String b, int c, int d, int e, String iapId, int fen, String currency,
            String orderId, String store, int f) {
        Log.d(TAG, "payCancel " + iapId + " " + fen + " " + currency + " " + orderId + " " + store);
    }

    public static void onActivityResume() {
        Log.d(TAG, "onActivityResume");
    }

    public static void onActivityPause() {
        Log.d(TAG, "onActivityPause");
    }

    public static void onActivityStop() {
        Log.d(TAG, "onActivityStop");
    }

    public static void onActivityDestroy() {
        Log.d(TAG, "onActivityDestroy");
    }

    public static void onActivityRestart() {
        Log.d(TAG, "onActivityRestart");
    }
}
