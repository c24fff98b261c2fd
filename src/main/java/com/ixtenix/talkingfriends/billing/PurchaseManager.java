package com.ixtenix.talkingfriends.billing;

import android.app.Activity;
import android.util.Pair;

import com.torvidor.tcsdk.SdkLoadingDialog;

import java.util.List;
import java.util.Set;

/**
 * A store's billing: buys items, keeps the owned ones and answers price queries. Purchase results
 * go out on the EventBus as -202 (BILLING_PURCHASE_STATE_CHANGE) with a PurchaseStateChangeData.
 */
public interface PurchaseManager {

    boolean buy(String iapId);

    boolean buy(String iapId, String developerPayload);

    boolean isBillingAvailable();

    List<PurchaseStateChangeData> readAllOrders();

    Set<String> getBoughtIapIds();

    void checkBillingSupported(List<String> productIds);

    String getPrice(String iapId);

    Pair<Float, String> getPricePair(String iapId);

    void updatePrices(List<String> productIds);

    String getStoreName();

    void consumeDebug();

    void consume(String iapId);

    /** The store's own way out on back; true when it took over. */
    boolean quitWithCustomAd();

    /**
     * State of one order; the ordinal is what PurchaseDatabase stores in its "state" column.
     */
    enum PurchaseState {
        /**
         * The ordinal is what gets stored, so add new states at the end only; reordering or
         * inserting one changes how stored rows read back.
         */
        PURCHASED, CANCELED, REFUNDED, ERROR;

        /** The state stored as index; an unknown index reads as ERROR. */
        public static PurchaseState valueOf(int index) {
            // An index outside 0..3, e.g. from a damaged row, reads as ERROR instead of throwing.
            PurchaseState[] values = values();
            if (index < 0 || index >= values.length) {
                return ERROR;
            }
            return values[index];
        }
    }

    /**
     * These helpers decide by the iap id's text alone, with case-sensitive substring matches.
     */
    class Util {

        /** Items that can be bought again; unlocks, upgrades and subscriptions are owned once. */
        public static boolean isConsumable(String iapId) {
            // E.g. "coins_100" is consumable, and so is "unlimited_lives" because of its
            // underscore; a bare "unlimited", anything with "removeads" and any subscription are
            // not.
            return !isSubscription(iapId) && !iapId.contains("infinite") && !iapId.contains("unlock")
                    && !iapId.contains("upgrade") && !iapId.contains("character") && !iapId.contains("double")
                    && !iapId.contains("puzzles") && (!iapId.contains("unlimited") || iapId.contains("_"))
                    && !iapId.contains("build") && !iapId.contains("removeads");
        }

        public static boolean isSubscription(String iapId) {
            return iapId.contains("subscription");
        }

        /** Takes down the platform SDK's loading dialog shown while a purchase is being set up. */
        public static void hideProgressBar(Activity activity) {
            // The dialog must be dismissed on the UI thread, so this may be called from any
            // thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SdkLoadingDialog.getInstance().dismissLoadingDialog();
                }
            });
        }
    }
}
