/*
 * Keeps a local SQLite record of purchases in two tables. updatePurchase writes one order row into
 * history, keyed by order id. It then recounts that product's orders in the PURCHASED state and
 * stores the count in purchased, deleting the row when the count is zero, so purchased follows
 * history. The two query methods return open cursors over each table for callers to read and
 * close.
 */
package com.ixtenix.talkingfriends.billing;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Local record of purchases. "history" keeps every order (one row per order id); "purchased" keeps
 * each owned product with how many times it was bought. Callers lock on PurchaseDatabase.class.
 */
public class PurchaseDatabase {

    private static final String DATABASE_NAME = "purchase.db";
    /**
     * Raising this makes SQLiteOpenHelper run onUpgrade, not onCreate, on devices that already
     * have the file.
     */
    private static final int DATABASE_VERSION = 1;

    private static final String HISTORY_TABLE = "history";
    private static final String PURCHASED_TABLE = "purchased";

    // history columns
    static final String HISTORY_ORDER_ID_COL = "_id";
    static final String HISTORY_STATE_COL = "state";
    static final String HISTORY_PRODUCT_ID_COL = "productId";
    static final String HISTORY_PURCHASE_TIME_COL = "purchaseTime";
    static final String HISTORY_DEVELOPER_PAYLOAD_COL = "developerPayload";

    // purchased columns
    static final String PURCHASED_PRODUCT_ID_COL = "_id";
    static final String PURCHASED_QUANTITY_COL = "quantity";

    private static final String[] HISTORY_COLUMNS = {HISTORY_ORDER_ID_COL, HISTORY_PRODUCT_ID_COL,
            HISTORY_STATE_COL, HISTORY_PURCHASE_TIME_COL, HISTORY_DEVELOPER_PAYLOAD_COL};
    private static final String[] PURCHASED_COLUMNS = {PURCHASED_PRODUCT_ID_COL, PURCHASED_QUANTITY_COL};

    private final DatabaseHelper helper;
    private final SQLiteDatabase db;

    public PurchaseDatabase(Context context) {
        helper = new DatabaseHelper(context);
        // On the first open of the file this runs onCreate, which makes both tables.
        db = helper.getWritableDatabase();
    }

    public void close() {
        helper.close();
    }

    /**
     * Stores the order and recounts the product's PURCHASED orders into "purchased" (a product with
     * none left is removed). Returns that count.
     */
    public synchronized int updatePurchase(String orderId, String productId,
            PurchaseManager.PurchaseState state, long purchaseTime, String developerPayload) {
        ContentValues order = new ContentValues();
        order.put(HISTORY_ORDER_ID_COL, orderId);
        order.put(HISTORY_PRODUCT_ID_COL, productId);
        // The state is stored as its enum ordinal, so reordering PurchaseState changes what
        // existing rows mean.
        order.put(HISTORY_STATE_COL, state.ordinal());
        order.put(HISTORY_PURCHASE_TIME_COL, purchaseTime);
        order.put(HISTORY_DEVELOPER_PAYLOAD_COL, developerPayload);
        // replace overwrites any row with the same order id, so a second update for one order
        // replaces its earlier state rather than adding a row.
        db.replace(HISTORY_TABLE, null, order);

        int quantity = 0;
        // Counts rows rather than adjusting an old quantity: if product A has orders o1 and o2
        // both PURCHASED and o2 is then stored in another state, the count drops from 2 to 1.
        Cursor c = db.query(HISTORY_TABLE, new String[]{HISTORY_ORDER_ID_COL},
                HISTORY_PRODUCT_ID_COL + "=? AND " + HISTORY_STATE_COL + "=?",
                new String[]{productId, String.valueOf(PurchaseManager.PurchaseState.PURCHASED.ordinal())},
                null, null, null);
        try {
            quantity = c.getCount();
        } finally {
            c.close();
        }

        if (quantity == 0) {
            // A product with no PURCHASED orders left disappears from purchased, so
            // queryAllPurchasedItems lists only products still owned.
            db.delete(PURCHASED_TABLE, PURCHASED_PRODUCT_ID_COL + "=?", new String[]{productId});
        } else {
            ContentValues owned = new ContentValues();
            owned.put(PURCHASED_PRODUCT_ID_COL, productId);
            owned.put(PURCHASED_QUANTITY_COL, quantity);
            db.replace(PURCHASED_TABLE, null, owned);
        }
        return quantity;
    }

    /** Owned products: "_id" is the product id, "quantity" how many were bought. */
    public Cursor queryAllPurchasedItems() {
        return db.query(PURCHASED_TABLE, PURCHASED_COLUMNS, null, null, null, null, null);
    }

    /** Every stored order, oldest first. */
    public Cursor queryAllHistoryItems() {
        // Sorted by purchase time ascending; the caller must close the cursor.
        return db.query(HISTORY_TABLE, HISTORY_COLUMNS, null, null, null, null, HISTORY_PURCHASE_TIME_COL);
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Both tables key on _id, so history holds one row per order id and purchased holds
            // one row per product id.
            db.execSQL("CREATE TABLE " + HISTORY_TABLE + "(" + HISTORY_ORDER_ID_COL + " TEXT PRIMARY KEY, "
                    + HISTORY_STATE_COL + " INTEGER, " + HISTORY_PRODUCT_ID_COL + " TEXT, "
                    + HISTORY_DEVELOPER_PAYLOAD_COL + " TEXT, " + HISTORY_PURCHASE_TIME_COL + " INTEGER)");
            db.execSQL("CREATE TABLE " + PURCHASED_TABLE + "(" + PURCHASED_PRODUCT_ID_COL + " TEXT PRIMARY KEY, "
                    + PURCHASED_QUANTITY_COL + " INTEGER DEFAULT 0)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // only one version so far
        }
    }
}
