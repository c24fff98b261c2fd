package com.ixtenix.talkingfriends.billing;

/**
 * One purchase result or stored order, as sent with the -202 event and read back by readAllOrders.
 */
public class PurchaseStateChangeData {

    private final String orderId;
    private final PurchaseManager.PurchaseState purchaseState;
    private final String itemId;
    private final int quantity;
    /**
     * purchaseTime has no getter and only shows up in toString.
     */
    private final long purchaseTime;
    private final String developerPayload;
    /**
     * Lets listeners tell a restored earlier purchase from a new one.
     */
    private final boolean justRestore;

    /**
     * All fields are final, so one instance can go to every listener on the bus unchanged.
     */
    public PurchaseStateChangeData(String orderId, PurchaseManager.PurchaseState purchaseState, String itemId,
            int quantity, long purchaseTime, String developerPayload, boolean justRestore) {
        this.orderId = orderId;
        this.purchaseState = purchaseState;
        this.itemId = itemId;
        this.quantity = quantity;
        this.purchaseTime = purchaseTime;
        this.developerPayload = developerPayload;
        this.justRestore = justRestore;
    }

    public String getOrderId() {
        return orderId;
    }

    public PurchaseManager.PurchaseState getPurchaseState() {
        return purchaseState;
    }

    public String getItemId() {
        return itemId;
    }

    public int getQuantity() {
        return quantity;
    }

    /** The payload doubles as the purchase token sent with receipts. */
    public String getPurchaseToken() {
        return developerPayload;
    }

    /** True when this change only restores an earlier purchase. */
    public boolean getJustRestore() {
        return justRestore;
    }

    @Override
    public String toString() {
        // The payload is left out, so logging this never prints the purchase token.
        return "PurchaseStateChangeData{" + orderId + ", " + purchaseState + ", " + itemId + ", quantity="
                + quantity + ", time=" + purchaseTime + "}";
    }
}
