/*
 * Connects a China-store billing flow to the jkjoy SDK, a statistics SDK, a purchase database and
 * the app's event bus. The constructor resolves the game and channel keys through KeyHouse, loads
 * bought item ids from PurchaseDatabase, registers for a fixed set of event ids, starts the jkjoy
 * SDK and installs its login listener. A subclass calls buy, which records the item id and, when
 * statistics are on, builds an order id and price and reports a request. The subclass then calls
 * purchaseStateChange, which stores a completed purchase and fires event -202. onEvent handles
 * -202 by reporting success, failure or cancel, reusing the order id and price left by the last
 * buy.
 */
package com.ixtenix.talkingfriends.china;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.util.Pair;

import com.Statistics.OrderState;
import com.jinke.demand.JinkeInterface;
import com.jkjoy.LoginListener;
import com.ixtenix.funnetworks.Analytics;
import com.ixtenix.funnetworks.util.Log;
import com.google.gson.JsonObject;
import com.ixtenix.talkingfriends.billing.PurchaseDatabase;
import com.ixtenix.talkingfriends.billing.PurchaseManager;
import com.ixtenix.talkingfriends.billing.PurchaseStateChangeData;
import com.ixtenix.talkingfriends.event.EventBus;
import com.ixtenix.talkingfriends.event.EventListener;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public abstract class ChinaPurchaseManager implements PurchaseManager,
        EventListener {

    private static final String TAG = ChinaPurchaseManager.class.getName();
    // user id
    private String accountId = "";
    /**
     * Replaced in the constructor by the application label, which then feeds the statistics SDK
     * init and the order ids built in buy.
     */
    protected String gameName = "holy_shit!";
    protected boolean isBillingInitialized = false;
    /**
     * Starts true and becomes false only when settings hold STATISTIC_ENABLE set to "false"; it
     * gates every statistics SDK call and every backend report.
     */
    private boolean doStatistcs = true;
    /**
     * Gates forwarding of activity lifecycle events to the jkjoy SDK in onEvent.
     */
    private boolean doTrack = false;

    /**
     * Loaded once from the database in the constructor and grown by purchaseStateChange; it is how
     * repeat purchases of non-consumables are refused.
     */
    protected final Set<String> boughtIapIds;
    /**
     * Set by buy and read when -202 is handled, so the reports name the item of the most recent
     * buy call.
     */
    protected String lastTransaction_iapId = "";
    /**
     * Stays -1 until buy parses a price, so a state change reported without a successful earlier
     * buy sends -1, or -100 after the cents conversion.
     */
    protected Double price = -1d;
    protected String orderId;

    // 集客平台传进来的渠道key
    private String channelKey;
    // 集客平台传进来的游戏key
    private String gameKey;
    /**
     * Each priceList entry maps a product id to attributes; "price" holds a plain yuan amount
     * string such as "6" and "name" a display name.
     */
    protected Map<String, String> settingsList;
    protected Map<String, Map<String, String>> priceList;

    // 单位
    protected static String CURRENCY = "元";

    /**
     * Serves as the store name from getStoreName and as the channel parameter for Analytics and
     * the statistics SDK.
     */
    protected static String ANALYTICS_BILLING_PARAM_KEY = "china_unnamed";

    protected final Activity activity;
    protected final EventBus eventBus;

    // 回调监听
    private JinkeInterface mJinkeInterface = null;

    /**
     * Filled by the login listener set up in userCenterLogin.
     */
    protected String openID;

    public ChinaPurchaseManager(Activity activity, EventBus eventBus,
            Map<String, Map<String, String>> priceList,
            Map<String, String> settingsList) {
        Log.d(TAG, "China Common PurchaseManager constructor");
        this.activity = activity;
        this.eventBus = eventBus;
        this.settingsList = settingsList;
        this.priceList = priceList;

        // Both keys must be resolved here because initStatistSdk passes them to the statistics
        // SDK.
        gameKey = KeyHouse.getGameKey(activity);

        channelKey = KeyHouse.getStoreKey();

        boughtIapIds = readPurchasedItems();

        // 注册监听的方法
        eventBus.addListener(-10, this);
        // Every id registered here has a case in onEvent; registering another id without adding a
        // case makes onEvent throw.
        eventBus.addListener(-1, this);
        eventBus.addListener(-2, this);
        eventBus.addListener(-6, this);
        eventBus.addListener(-202, this);
        eventBus.addListener(-200, this);
        eventBus.addListener(-3, this);
        eventBus.addListener(-4, this);
        eventBus.addListener(-12, this);
        eventBus.addListener(-13, this);
        eventBus.addListener(-9, this);

        // Prefers the fixed manifest label and otherwise loads the possibly localized label
        // through the package manager.
        if (activity.getApplicationInfo().nonLocalizedLabel != null) {
            gameName = activity.getApplicationInfo().nonLocalizedLabel
                    .toString();
        } else {
            gameName = activity
                    .getApplicationInfo()
                    .loadLabel(activity.getPackageManager()).toString();
        }
        // Only the exact strings "false" and "true" change the flag, so a missing or other value
        // leaves statistics on; settingsList must not be null.
        if (settingsList.containsKey("STATISTIC_ENABLE")
                && settingsList.get("STATISTIC_ENABLE").equals("false")) {
            doStatistcs = false;

        } else if (settingsList.containsKey("STATISTIC_ENABLE")
                && settingsList.get("STATISTIC_ENABLE").equals("true")) {
            doStatistcs = true;
        }

        // initialize
        com.jkjoy.Initialization.init(activity);
        com.jkjoy.Initialization.onActivityCreate(activity);

        // Installs the login listener after the jkjoy SDK is initialized on the line above.
        userCenterLogin();
    }

    /**
     * Uses the game and channel keys resolved in the constructor; with statistics off it only
     * logs.
     */
    protected void initStatistSdk() {

        if (doStatistcs) {
            Log.i(TAG, "Init Static SDK in this store: "
                    + ANALYTICS_BILLING_PARAM_KEY + " game: " + gameName);
            com.Statistics.Initialization.init(activity, gameName,
                    ANALYTICS_BILLING_PARAM_KEY, gameKey, channelKey);
        } else {
            Log.i(TAG,
                    "Do not Init Static SDK in this store since it is not publish build: "
                            + ANALYTICS_BILLING_PARAM_KEY + " game: "
                            + gameName);
        }
    }

    @Override
    public void onEvent(int eventId, Object eventData) {
        switch (eventId) {
        case -200:
            // -200 is fired by checkBillingSupported; it persists the "iape" flag as true, writing
            // only when the flag is not already set.
            SharedPreferences settings = activity.getSharedPreferences("prefs",
                    Context.MODE_PRIVATE);
            boolean chinaNoBuy = settings.getBoolean("iape", false);
            if (!chinaNoBuy) {
                SharedPreferences.Editor editor = settings.edit();
                editor.putBoolean("iape", true);
                editor.commit();
            }
            break;
        case -202:
            // check state and send event to corresponding class
            PurchaseStateChangeData stateChangeData = (PurchaseStateChangeData) eventData;
            final String itemId = stateChangeData.getItemId();
             Log.i(TAG, "Event BILLING_PURCHASE_STATE_CHANGE handle, iap item ID is: " +
                    itemId);

            switch (stateChangeData.getPurchaseState()) {
            case PURCHASED:

                // Restored purchases skip all reporting, so only live purchases reach Analytics,
                // statistics, jkjoy and the backend.
                if (!stateChangeData.getJustRestore()) {
                    Analytics.logEvent("InAppPurchaseCompleted",
                            ANALYTICS_BILLING_PARAM_KEY, itemId);

                    if (doStatistcs) {
                        com.Statistics.Initialization.sendRechargeEvent(
                                activity,
                                itemId, // 用户购买哪个东西/道具
                                orderId,
                                price, // 元，10.0,20.00
                                OrderState.ORDER_STATUS_SUCCESS);
                        reportToO7Backend(stateChangeData,
                                PurchaseState.PURCHASED);
                    }
                    // The yuan price becomes whole fen by truncation: 6.0 gives 600, 0.99 gives 98
                    // because 0.99*100 is slightly below 99 in double arithmetic.
                    com.jkjoy.Initialization.paySuccess(1, "", 0,
                            0, 0, lastTransaction_iapId, (int) (price * 100),
                            CURRENCY, orderId, getStoreName(), 0);

                }

                break;
            // Unlike the PURCHASED and CANCELED cases, an error logs no Analytics event.
            case ERROR:

                if (doStatistcs) {
                    com.Statistics.Initialization.sendRechargeEvent(
                            activity,
                            itemId, // 用户购买哪个东西/道具
                            orderId,
                            price, // 元，10.0,20.00
                            OrderState.ORDER_STATUS_FAIL);
                    reportToO7Backend(stateChangeData, PurchaseState.ERROR);
                }
                com.jkjoy.Initialization.payFail(1, "", 0,
                        0, 0, lastTransaction_iapId, (int) (price * 100),
                        CURRENCY, orderId, getStoreName(), 0);
                break;
            case CANCELED:
                Analytics.logEvent("InAppPurchaseCanceled",
                        ANALYTICS_BILLING_PARAM_KEY, itemId);

                if (doStatistcs) {
                    com.Statistics.Initialization.sendRechargeEvent(
                            activity,
                            itemId, // 用户购买哪个东西/道具
                            orderId,
                            price, // 元，10.0,20.00
                            OrderState.ORDER_STATUS_CANCEL);
                    reportToO7Backend(stateChangeData, PurchaseState.CANCELED);
                }
                com.jkjoy.Initialization.payCancel(1, "", 0,
                         0, 0, lastTransaction_iapId, (int) (price * 100),
                        CURRENCY, orderId, getStoreName(), 0);
                break;
            // Other purchase states are ignored.
            default:
                break;
            }
            break;

        case -2:
        	if(doTrack){
        		  com.jkjoy.Initialization.onActivityPause();
        	}
          
            break;
        case -3:
            break;
        case -4:
        	if(doTrack){
        		com.jkjoy.Initialization.onActivityStop();
        	}
           
            break;
        case -6:
        	if(doTrack){
        		com.jkjoy.Initialization.onActivityDestroy();
        	}
            
            break;
        case -9:
            break;

        // Moves the task to the background instead of finishing the activity.
        case -10:
            quitWithCustomAd();
            break;
        case -12:
        	if(doTrack){
        		com.jkjoy.Initialization.onActivityRestart();
        	}
            
            break;
        case -13:

            break;
        case -1:
        	if(doTrack){
        		com.jkjoy.Initialization.onActivityResume();
        	}
            break;
        // Reached only for ids this object was not registered for.
        default:
            throw new IllegalStateException("Unknown eventId=" + eventId);
        }

    }

    @Override
    public boolean isBillingAvailable() {
        return true;
    }

    @Override
    public List<PurchaseStateChangeData> readAllOrders() {
        Log.d(TAG, "readAllOrders");
        // Locking on the database class keeps this read from interleaving with readPurchasedItems
        // and the write in purchaseStateChange.
        synchronized (PurchaseDatabase.class) {
            Cursor c = null;
            final PurchaseDatabase purchaseDatabase = new PurchaseDatabase(activity);
            try {
                c = purchaseDatabase.queryAllHistoryItems();
                final List<PurchaseStateChangeData> orders;
                // A null cursor yields an empty list rather than null.
                if (c == null) {
                    orders = new LinkedList<PurchaseStateChangeData>();
                } else {
                    final int INDEX_ORDER_ID = c
                            .getColumnIndexOrThrow("_id");
                    final int INDEX_PRODUCT_ID = c
                            .getColumnIndexOrThrow("productId");
                    final int INDEX_PURCHASE_STATUS = c
                            .getColumnIndexOrThrow("state");
                    final int INDEX_PURCHASE_TIME = c
                            .getColumnIndexOrThrow("purchaseTime");
                    final int INDEX_DEVELOPER_PAYLOAD = c
                            .getColumnIndexOrThrow("developerPayload");

                    orders = new LinkedList<PurchaseStateChangeData>();

                    while (c.moveToNext()) {
                        final String orderId = c.getString(INDEX_ORDER_ID);
                        final String productId = c.getString(INDEX_PRODUCT_ID);
                        // States are stored as integers and mapped back through
                        // PurchaseState.valueOf.
                        final PurchaseState purchaseState = PurchaseState
                                .valueOf(c.getInt(INDEX_PURCHASE_STATUS));
                        final long purchaseTime = c.getLong(INDEX_PURCHASE_TIME);
                        final String purchaseToken = c.getString(INDEX_DEVELOPER_PAYLOAD);

                        // Quantity is fixed at 1 for history rows, and the stored developer
                        // payload column is handed over as the purchase token.
                        final PurchaseStateChangeData tempData = new PurchaseStateChangeData(
                                orderId, purchaseState, productId,
                                1, purchaseTime,
                                purchaseToken, false);
                        orders.add(tempData);
                    }
                }
                return orders;
            } finally {
                if (c != null) {
                    c.close();
                }
                purchaseDatabase.close();
            }
        }
    }

    @Override
    public Set<String> getBoughtIapIds() {
        // Returns the live set, so callers see items added later by purchaseStateChange.
        return boughtIapIds;
    }

    @Override
    public void checkBillingSupported(List<String> productIds) {
        // The product ids are ignored; -200 fires on the UI thread only once isBillingInitialized
        // is true, otherwise nothing is fired.
        if (isBillingInitialized) {
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    eventBus.fireEvent(-200);

                }
            });
        }

    }

    @Override
    public String getPrice(String productId) {
        String price;
        // Appends the unit, so a price of "6" yields "6元"; an unknown product makes the lookup
        // throw NullPointerException, which is caught and turned into null.
        try {
            Log.d(TAG, "getPrice " + productId + " -> "
                    + priceList.get(productId).get("price"));
            price = priceList.get(productId).get("price") + CURRENCY;
        } catch (NullPointerException ex) {
            Log.d(TAG, "getPrice " + productId + " null");
            price = null;
        }
        return price;
    }

    /**
     * Returns the bare price string without the unit, or null when the product is not in
     * priceList.
     */
    protected String getAmount(String productId) {

        String price;
        try {
            if (priceList.get(productId) != null) {
                price = priceList.get(productId).get("price");
            } else {
                Log.d(TAG, "该计费点不存在:" + productId);
                price = null;
            }
        } catch (NullPointerException ex) {
            Log.d(TAG, "getPrice " + productId + " null");
            price = null;
        }
        return price;

    }    
    
    protected void setAccountId(String accountId) {
        this.accountId = accountId;
    }
    
    public String getName(String productId) {
        String name;
        try {
            Log.d(TAG, "getName " + productId + " -> "
                    + priceList.get(productId).get("name"));
            name = priceList.get(productId).get("name");
        } catch (NullPointerException ex) {
            Log.d(TAG, "getName " + productId + " null");
            name = null;
        }
        return name;
    }

    @Override
    public Pair<Float, String> getPricePair(String productId) {
        Log.d(TAG, "getPricePair " + productId);
        // Parses the amount as a float, so "6" yields (6.0, "rmb"); a price that is not a number
        // throws NumberFormatException.
        if(getAmount(productId)!=null){
            return new Pair<Float, String>(Float.valueOf(getAmount(productId)),
                    "rmb");
        }else{
            return null;
        }
        
    }

    /**
     * Prices come only from the priceList given to the constructor.
     */
    @Override
    public void updatePrices(List<String> productIds) {

    }

    @Override
    public String getStoreName() {
        Log.d(TAG, "getStoreName " + ANALYTICS_BILLING_PARAM_KEY);
        return ANALYTICS_BILLING_PARAM_KEY;
    }

    @Override
    public void consumeDebug() {
        // consume only logs here, so this has no effect on stored purchases.
        consume(null);
    }

    @Override
    public void consume(String productId) {
        Log.d(TAG, "consume " + productId);
    }

    /**
     * Always returns true; when statistics are off it only records the item id, leaving orderId
     * and price as they were.
     */
    @Override
    public boolean buy(String productId, String developerPayload) {
        Log.e("jdoe", "ChinaPurchaseManager buy method iap id: " + productId);
        lastTransaction_iapId = productId;
        if (doStatistcs) {

            try {
                // The order id is gameName_storeKey_versionName_UDID_ plus the first seven
                // characters of a random UUID.
                String randoms = UUID.randomUUID().toString().substring(0, 7);
                String version = activity.getPackageManager().getPackageInfo(
                        activity.getPackageName(), 0).versionName;
                orderId = gameName + "_" + ANALYTICS_BILLING_PARAM_KEY + "_"
                        + version + "_"
                        + com.ixtenix.funnetworks.FunNetworks.getUDID() + "_"
                        + randoms;
                // Any exception here, including a product missing from priceList, is logged and
                // leaves price at its previous value while orderId is already replaced.
                price = Double.valueOf(priceList.get(productId).get("price"));
                com.Statistics.Initialization.sendRechargeEvent(activity,
                        lastTransaction_iapId, orderId, price,
                        OrderState.ORDER_STATUS_REQUEST);
            } catch (Exception e) {
                Log.e(TAG, "Jinke Statistic purchase request send, Exception:"
                        + e);
            }
        	if(doTrack){
        	}

        }
        return true;

    }

    // 申请购买状态变化
    protected void purchaseStateChange(final PurchaseState state,
            final String productId) {
        // Subclasses report the store's outcome through this method, which turns it into a -202
        // event handled by onEvent.
        Log.e("jdoe", "ChinaPurchaseManager purchaseStateChange iap id: "
                + productId);
        Log.d(TAG, "purchaseStateChange " + state.toString() + " sku "
                + productId);
        final String developerPayload = null;
        int quantity = 0;
        final long purchaseTime = System.currentTimeMillis();
        // This local id, such as "coins_123" for product "coins" at time 123, keys the database
        // row and the event, and differs from the orderId field used in reports.
        final String orderID = productId + "_" + purchaseTime;
        
        // Only PURCHASED touches the database; other states fire the event with quantity 0.
        if (state == PurchaseState.PURCHASED) {

            // Do not purchase already purchased non-consumables
            if (!PurchaseManager.Util.isConsumable(productId)
                    && getBoughtIapIds().contains(productId)) {
                return;
            }

            synchronized (PurchaseDatabase.class) {
                final PurchaseDatabase db = new PurchaseDatabase(activity);
                // The quantity carried by the event is whatever updatePurchase returns for this
                // row.
                quantity = db.updatePurchase(orderID, productId, state,
                        purchaseTime, developerPayload);
                boughtIapIds.add(productId);
                db.close();
            }
        }

        final PurchaseStateChangeData data = new PurchaseStateChangeData(orderID, state,
                productId, quantity, purchaseTime, developerPayload, false);

        // onEvent on this object is one of the listeners that receives this event.
        eventBus.fireEvent(-202, data);
    }

    @Override
    public boolean quitWithCustomAd() {
        // Returns false after sending the task to the background.
        activity.moveTaskToBack(true);
        return false;
    }

    private Set<String> readPurchasedItems() {
        Log.d(TAG, "readPurchasedItems()");
        synchronized (PurchaseDatabase.class) {
            Cursor c = null;
            final PurchaseDatabase purchaseDatabase = new PurchaseDatabase(activity);
            try {
                c = purchaseDatabase.queryAllPurchasedItems();
                if (c == null) {
                    return new HashSet<String>();
                }

                // The "_id" column of the purchased-items query holds the product id.
                final int INDEX_PRODUCT_ID = c
                        .getColumnIndexOrThrow("_id");

                final Set<String> purchased = new HashSet<String>();

                while (c.moveToNext()) {
                    final String productId = c.getString(INDEX_PRODUCT_ID);
                    purchased.add(productId);
                }

                return purchased;
            } finally {
                if (c != null) {
                    c.close();
                }
                purchaseDatabase.close();
            }
        }

    }

    /**
     * Report to Outfit7 backend server.
     */
    private void reportToO7Backend(
            PurchaseStateChangeData stateChangeData,
            final PurchaseState purchaseState) {
        // Fires -205 on the UI thread with the item id and a JSON receipt, then sends a separate
        // report from a new background thread.
        final String itemid = stateChangeData.getItemId();

        final JsonObject receiptData = new JsonObject();
        receiptData.addProperty("orderId", stateChangeData.getOrderId());
        receiptData.addProperty("packageName",
                activity.getPackageName());
        receiptData.addProperty("productId", itemid);
        // The token property is added only when the purchase token is not null.
        if (stateChangeData.getPurchaseToken() != null) {
            receiptData.addProperty("token", stateChangeData.getPurchaseToken());
        }

        // Internal update
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                eventBus.fireEvent(-205, new Pair<>(
                        itemid, receiptData.toString()));
            }
        });

        // External backend request
        new Thread() {
            public void run() {
                Map<String, String> receiptvalue = new HashMap<String, String>();
                receiptvalue.put("itemId", itemid);
                receiptvalue.put("userId",
                        com.ixtenix.funnetworks.FunNetworks.getUDID());
                receiptvalue.put("purchaseToken",
                        stateChangeData.getPurchaseToken());

                // The backend price is the raw yuan string from priceList, with the currency fixed
                // to CNY.
                receiptvalue.put("price", priceList.get(itemid).get("price"));
                receiptvalue.put("currency", "CNY");
                // The account id is sent only after setAccountId has given it a non-empty value.
                if(!accountId.isEmpty()){
                    receiptvalue.put("accountId", accountId);
                }
                
                int code = O7ChinaStatisticUtil.statisticReport(activity,
                        eventBus, receiptvalue, purchaseState);
                // Only HTTP-style code 200 counts as success; any other code is logged as a
                // warning and not retried.
                if (code == 200) {
                    Log.d(TAG, "O7 data track successful ");
                } else {
                    Log.w(TAG, "O7 purchase data track fail, code:" + code);

                }
            };
        }.start();

    }
    

    private void userCenterLogin() {
        try {
            // The JinkeInterface implementation is loaded by reflection; if loading fails the
            // error is logged and mJinkeInterface stays null.
            Class<?> clazz = Class
                    .forName("com.jinke.demand.JinkeRealize");
            mJinkeInterface = (JinkeInterface) clazz.newInstance();
        } catch (Exception e) {
            Log.e("asmith", "反射类出现异常 com.jinke.demand.JinkeRealize");
        }
        com.jkjoy.Initialization.setLoginListener(new LoginListener() {

            @Override
            public void onLoginSuccess(String status, String mobileNo,
                    int gender, String openId, String userId) {
                // The openId is kept even when no JinkeInterface was loaded; it is forwarded only
                // when one exists.
                ChinaPurchaseManager.this.openID = openId;
                if (mJinkeInterface != null) {
                    mJinkeInterface.OpenId(openID);
                }

            }

            @Override
            public void onLogoutSuccess() {

            }

        });
    }

}
