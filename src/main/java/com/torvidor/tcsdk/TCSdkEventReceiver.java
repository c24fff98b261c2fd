/*
 * Turns published SDK events 0 to 6 into callbacks on the notifiers that TSdk holds. Each
 * @Subscribe method runs on the publisher's thread and then posts its work to the main looper, so
 * notifiers are called on the main thread. Each notifier is fetched when the posted task runs, not
 * when the event arrives. A missing notifier is skipped, and for the two payment outcomes this is
 * logged. Login success and logout also replace the user info held by User.
 */
package com.torvidor.tcsdk;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.talvadex.sdk.event.SDKEventReceiver;
import com.talvadex.sdk.event.Subscribe;
import com.torvidor.tsdk.TSdk;
import com.torvidor.tsdk.User;
import com.torvidor.tsdk.entity.UserInfo;
import com.torvidor.tsdk.notifier.InitNotifier;
import com.torvidor.tsdk.notifier.LoginNotifier;
import com.torvidor.tsdk.notifier.LogoutNotifier;
import com.torvidor.tsdk.notifier.PayNotifier;
import com.torvidor.utils.SampleRequest;
import com.torvidor.utils.TSdkLogUtils;

public class TCSdkEventReceiver extends SDKEventReceiver {

    /**
     * Static and set before the init notifier runs; nothing in this class resets it to false.
     */
    public static boolean isInitSuccess = false;
    /**
     * Bound to the main looper when the receiver is built, so posts from any thread run on the UI
     * thread.
     */
    private MainThreadHandler mainHandler = new MainThreadHandler(Looper.getMainLooper());

    /**
     * Adds nothing to Handler; it is only used for post.
     */
    static class MainThreadHandler extends Handler{
        public MainThreadHandler(Looper looper){
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    }


    /**
     * Event 0 carries no arguments.
     */
    @Subscribe(event = 0)
    private void onInit( ) {
        isInitSuccess = true;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                InitNotifier notifier = TSdk.getInstance().getInitNotifier();
                if (notifier != null) {
                    notifier.onSuccess();
                }
            }
        });
    }

    /**
     * Event 1 carries one String, the user info as JSON.
     */
    @Subscribe(event = 1)
    private void onLoginSuccess(String userInfoJson) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Parsed on the main thread with the shared Gson instance, then stored before the
                // notifier is told.
                UserInfo userInfo = SampleRequest.gson.fromJson(userInfoJson,UserInfo.class);
                User.getInstance().setUserInfo(userInfo);
                LoginNotifier notifier = TSdk.getInstance().getLoginNotifier();
                if (notifier != null) {
                    notifier.onSuccess(userInfo);
                }
            }
        });
    }

    @Subscribe(event = 2)
    private void onLoginFailed(String message) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                LoginNotifier notifier = TSdk.getInstance().getLoginNotifier();
                if (notifier != null) {
                    // The second failure argument is always an empty string.
                    notifier.onFailed(message, "");
                }
            }
        });
    }

    @Subscribe(event = 3)
    private void onLogout(String message) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                LogoutNotifier notifier = TSdk.getInstance().getLogoutNotifier();
                // Logout stores a new, empty UserInfo rather than null, and the same object is
                // passed to the notifier.
                UserInfo userInfo = new UserInfo();
                User.getInstance().setUserInfo(userInfo);
                if (notifier != null){
                    notifier.onSuccess(userInfo);
                }
            }
        });
    }

    /**
     * Events 4 and 5 take the order id first, then the message; the notifier's middle argument is
     * always empty.
     */
    @Subscribe(event = 4)
    private void paySuccess(String orderId,String message) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                PayNotifier notifier =  TSdk.getInstance().getPayNotifier();
                if (notifier != null) {
                    notifier.onSuccess(orderId, "",message);
                }else{
                    TSdkLogUtils.e("payNotifier null");
                }
            }
        });
    }

    @Subscribe(event = 5)
    private void payFailed(String orderId,String message) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                PayNotifier notifier = TSdk.getInstance().getPayNotifier();
                if (notifier != null) {
                    notifier.onFailed(orderId, "",message);
                }else {
                    TSdkLogUtils.e("payNotifier null");
                }
            }
        });
    }

    /**
     * Event 6 has no arguments and is not logged when no pay notifier is set.
     */
    @Subscribe(event = 6)
    private void payCompleted() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                PayNotifier notifier = TSdk.getInstance().getPayNotifier();
                if (notifier != null) {
                    notifier.onCompleted();
                }
            }
        });
    }


}
