/*
 * Drives in-app purchases through the payment SDK: the constructor registers SDK notifiers,
 * initialises the SDK and subscribes to engine events, and a successful init logs the user in.
 * Once login has succeeded, buy builds an order from the price list and hands it to the SDK's
 * payment screen. Payment results come back later through the pay notifier and are reported on the
 * UI thread as purchase state changes keyed by product id. If buy runs before login, it reports a
 * cancel and starts login, so a later successful login replays the purchase.
 */
package com.ixtenix.talkingfriends.billing.cps;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.ixtenix.funnetworks.util.Log;
import com.ixtenix.talkingfriends.billing.PurchaseManager;
import com.ixtenix.talkingfriends.china.ChinaPurchaseManager;
import com.ixtenix.talkingfriends.event.ActivityResult;
import com.ixtenix.talkingfriends.event.EventBus;
import com.torvidor.tsdk.Payment;
import com.torvidor.tsdk.Sdk;
import com.torvidor.tsdk.TSdk;
import com.torvidor.tsdk.User;
import com.torvidor.tsdk.entity.GameRoleInfo;
import com.torvidor.tsdk.entity.OrderInfo;
import com.torvidor.tsdk.entity.UserInfo;
import com.torvidor.tsdk.notifier.InitNotifier;
import com.torvidor.tsdk.notifier.LoginNotifier;
import com.torvidor.tsdk.notifier.PayNotifier;

import java.util.Map;

public class CpsPurchaseManager extends ChinaPurchaseManager  {

    @SuppressWarnings("unused")
    private static final String TAG = CpsPurchaseManager.class.getName();

    private static boolean purchaseInProgress = false;
    /**
     * Set once the SDK's login succeeds and never cleared here; buy only places an order while it
     * is true.
     */
    private boolean login_success = false;
    /**
     * Tells the login-success callback whether to replay buy for lastTransaction_iapId; it is true
     * only when login was started by a buy made before login.
     */
    private boolean purchase_now = false;
	
	public CpsPurchaseManager(Activity activity, EventBus eventBus, Map<String, Map<String, String>> priceList, Map<String, String> settingsList) {
		super(activity, eventBus, priceList, settingsList);
		Log.d(TAG, "CpsPurchaseManager constructor");
        // Notifiers go in before init so the SDK's init result, whose success starts login, has a
        // handler to reach.
        initListener();
        initSDK();
        // Only events -1 and -2 are subscribed here; onEvent turns them into the SDK's onResume
        // and onPause.
        eventBus.addListener(-1, this);
        eventBus.addListener(-2, this);
        // Billing counts as ready straight away, without waiting for the SDK's init or login
        // callbacks.
        isBillingInitialized = true;
        ANALYTICS_BILLING_PARAM_KEY = "cps";
        initStatistSdk();
	}

    private void initSDK() {
        Sdk.getInstance().init(activity);
        Sdk.getInstance().onCreate(activity); //TODO:check where to call these methods
    }

    /**
     * Does nothing once logged in; otherwise records whether a purchase should follow and opens
     * the SDK login.
     */
    private void login(boolean purchase_now){
        if(!login_success) {

            this.purchase_now = purchase_now;
            User.getInstance().login(activity);
        }
    }

    private void initListener() {
        TSdk.getInstance()
                .setInitNotifier(new InitNotifier() {
                    @Override
                    public void onSuccess() {
                        // Login after init is not tied to a purchase, so its success does not
                        // start one.
                        login(false);
                        android.util.Log.e("tag", "-----Init onSuccess");
                    }

                    @Override
                    public void onFailed(String message, String trace) {

                    }
                })
                .setLoginNotifier(new LoginNotifier() {
                    @Override
                    public void onSuccess(UserInfo userInfo) {
                        login_success = true;
                        android.util.Log.e("tag", "-----Login onSuccess");
                        // Replays the purchase that was blocked by the missing login, on the UI
                        // thread.
                        if(purchase_now){
                            activity.runOnUiThread(new Runnable(){
                                @Override
                                public void run() {
                                    buy(lastTransaction_iapId);
                                }
                            });
                        }
                    }

                    @Override
                    public void onFailed(String message, String trace) {
                        // A failed login only shows a short toast; login_success stays false, so
                        // the next buy tries login again.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(activity, "请检查网络",
                                        Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                    @Override
                    public void onCancel() {

                    }
                })
                .setPayNotifier(new PayNotifier() {
                    @Override
                    public void onSuccess(String sdkOrderID, String cpOrderID, final String extrasParams) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Takes the text before the first "_" as the product id, the same
                                // layout buy uses for its cp data; "coins_talk" reports "coins" as
                                // PURCHASED.
                                String[] data = extrasParams.split("_");
                                purchaseStateChange(PurchaseState.PURCHASED, data[0]);
                            }
                        });
                    }

                    @Override
                    public void onFailed(String cpOrderID, String errMsg, String trace) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Failure, cancel and completion report against
                                // lastTransaction_iapId rather than an id read from the SDK
                                // callback.
                                purchaseStateChange(PurchaseState.ERROR, lastTransaction_iapId);
                            }
                        });
                    }

                    @Override
                    public void onCancel(String cpOrderID) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                purchaseStateChange(PurchaseState.CANCELED, lastTransaction_iapId);
                            }
                        });
                    }

                    @Override
                    public void onCompleted() {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Completion is reported as CANCELED, the same as an explicit
                                // cancel.
                                purchaseStateChange(PurchaseState.CANCELED, lastTransaction_iapId);
                            }
                        });
                    }
                });
    }

    // TODO: write real values
    private void uploadUserInfo(){
        GameRoleInfo gameRoleInfo = new GameRoleInfo();//游戏区服信息提交（必传字段，统计玩家各渠道数据所必须）
        gameRoleInfo.setServerID("1");                // [ 必传 ] 游戏区服ID
        gameRoleInfo.setServerName("test");            // [ 必传 ] 游戏区服名称，不能为“ ”
        gameRoleInfo.setGameRoleName("Tom");           // [ 必传 ] 游戏角色名，不能为“ ”
        gameRoleInfo.setGameRoleID("1");                      // [ 必传 ] 游戏角色ID，不能为“ ”
        gameRoleInfo.setGameUserLevel("1");           // [ 必传 ] 游戏角色等级
        gameRoleInfo.setVipLevel("1");                         // [ 必传 ] 游戏角色VIP等级，如无可填”0”
        gameRoleInfo.setGameBalance("1");                      // [ 必传 ] 游戏角色游戏货币数量，如无可填”0”
        gameRoleInfo.setGameUserLevel("1");

        User.getInstance().setGameRoleInfo(activity, gameRoleInfo, 1);
    }

    @Override
    public void onEvent(int eventId, Object param) {
        // The parent handles the event first; the switch below adds the SDK's own lifecycle calls.
        super.onEvent(eventId, param);
        switch (eventId) {
            case -1:
                Sdk.getInstance().onResume(activity);
                break;
            case -2:
                Sdk.getInstance().onPause(activity);
                break;
            case -3:
                Sdk.getInstance().onStart(activity);
                break;
            case -4:
                Sdk.getInstance().onStop(activity);
                break;
            case -6:
                Sdk.getInstance().onDestroy(activity);
                break;
            case -10:
                quitWithCustomAd();
                break;
            case -9:
                // Forwards request code, result code and data to the SDK only when the event
                // carries an ActivityResult; any other param is ignored.
                if(param instanceof ActivityResult) {
                    final ActivityResult actRes = ((ActivityResult) param);
                    Sdk.getInstance().onActivityResult(
                            activity,
                            actRes.getRequestCode(),
                            actRes.getResultCode(),
                            actRes.getData()
                    );
                }
                break;
            case -12:
                Sdk.getInstance().onRestart(activity);
                break;
            case -13:
                // Uses the intent passed with the event, falling back to the activity's current
                // intent when the param is not an Intent.
                if(param instanceof Intent){
                    Sdk.getInstance().onNewIntent((Intent)param);
                } else {
                    Sdk.getInstance().onNewIntent(activity.getIntent());
                }
                break;
        }
    }

    @Override
    public boolean buy(String productId) {
        // Delegates with a null developer payload.
        return buy(productId, null);
    }

    @Override
    public boolean buy(String name, String developerPayload) {
        // Runs the parent's buy handling before either branch below reads lastTransaction_iapId.
        super.buy(name, developerPayload);

        // Role info is filled with fixed values, and the order uses this product's "name" and
        // "price" entries from priceList, so the product must have an entry there.
        if(login_success)
        {
            GameRoleInfo gameRoleInfo = new GameRoleInfo();//游戏区服信息提交（必传字段，统计玩家各渠道数据所必须）
            gameRoleInfo.setServerID("1");                // [ 必传 ] 游戏区服ID
            gameRoleInfo.setServerName("test");            // [ 必传 ] 游戏区服名称，不能为“ ”
            gameRoleInfo.setGameRoleName("Tom");           // [ 必传 ] 游戏角色名，不能为“ ”
            gameRoleInfo.setGameRoleID("1");                      // [ 必传 ] 游戏角色ID，不能为“ ”
            gameRoleInfo.setGameUserLevel("1");           // [ 必传 ] 游戏角色等级
            gameRoleInfo.setVipLevel("1");                         // [ 必传 ] 游戏角色VIP等级，如无可填”0”
            gameRoleInfo.setGameBalance("1");                      // [ 必传 ] 游戏角色游戏货币数量，如无可填”0”
            gameRoleInfo.setPartyName("1");                       // [ 必传 ] 游戏帮会名，不能为“ ”，没有帮会填“无”；

            OrderInfo orderInfo = new OrderInfo();//订单信息
            orderInfo.setGoodsID(name);              // [ 必传 ] 商品ID，不能为“ ”
            orderInfo.setGoodsName(priceList.get(name).get("name"));         // [ 必传 ] 商品名称，不能为“ ”
            orderInfo.setGoodsDesc(name);            // [ 选填 ] 商品描述，不能为“ ”
            // Price must be a whole-yuan integer string, turned into fen: "6" gives 600, and with
            // count 1 the amount is also 600; a value like "6.5" makes Integer.valueOf throw.
            int value = Integer.valueOf(priceList.get(name).get("price")) * 100;            // 必传 需要转换为分
            int count = 1;
            int amount = value * count;
            orderInfo.setPrice(value);                    // [ 必传 ] 商品单价（单位：分），10元则传1000
            orderInfo.setCount(count);                          // [ 必传 ] 购买数量
            orderInfo.setAmount(amount);         // [ 必传 ] 支付总金额（单位：分），10元则传1000
            // Joins the purchase id and the "game" setting with "_" so the pay-success callback
            // can recover the id from the front.
            orderInfo.setCpDate(lastTransaction_iapId +"_"+ settingsList.get("game"));
            Payment.getInstance().pay(activity, orderInfo, gameRoleInfo);
        } else {
            // Not logged in: reports CANCELED for the pending id now, then starts login with
            // purchase_now set, so a successful login calls buy again.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    PurchaseManager.PurchaseState ps =
                            PurchaseManager.PurchaseState.CANCELED;

                    purchaseStateChange(ps, lastTransaction_iapId);
                    login(true);
                }
            });
        }
        // Both branches hide the progress bar and return true; the real outcome arrives later
        // through the pay notifier or the cancel above.
        PurchaseManager.Util.hideProgressBar(activity);
        return true;
    }

    @Override
    public boolean quitWithCustomAd() {
        // Finishes the activity, then kills this app's own process, so code after this call in the
        // caller is not expected to run.
        activity.finish();
        android.os.Process.killProcess(android.os.Process.myPid());
        return true;
    }
}
