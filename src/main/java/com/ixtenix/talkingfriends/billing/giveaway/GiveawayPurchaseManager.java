/*
 * Grants purchases locally: buy posts a PURCHASED change on the UI thread, which records the item
 * in the purchase database and in the in-memory set of owned ids, then fires event -202 with the
 * change. The owned set is read from the database once, at construction, and every database access
 * here is serialised on the PurchaseDatabase class lock.
 */
package com.ixtenix.talkingfriends.billing.giveaway;

import android.app.Activity;
import android.database.Cursor;

import com.ixtenix.talkingfriends.billing.PurchaseDatabase;
import com.ixtenix.talkingfriends.billing.PurchaseManager;
import com.ixtenix.talkingfriends.billing.PurchaseStateChangeData;
import com.ixtenix.talkingfriends.billing.dummy.DummyPurchaseManager;
import com.ixtenix.talkingfriends.event.EventBus;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * This class represents an in-app billing manager that returns a PURCHASED event
 * without actually buying anything. Use for purchased endpoints.
 */
public class GiveawayPurchaseManager extends DummyPurchaseManager {

	/**
	 * Loaded from the database in the constructor and grown by purchaseStateChange;
	 * getBoughtIapIds hands out this same set.
	 */
	private final Set<String> boughtIapIds;
	private final Activity main;
	private final String buyButton;
	
	public GiveawayPurchaseManager(Activity main, String buyButton) {
		this.main = main;
		this.buyButton = buyButton;
		
		boughtIapIds = readPurchasedItems();
	}
	
	@Override
	public void checkBillingSupported(List<String> skus){
		// Ignores skus and always reports billing support by firing -200 on the UI thread.
		main.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				EventBus.getInstance().fireEvent(-200);
				
			}
		});
	}

	@Override
	public Set<String> getBoughtIapIds() {
		return boughtIapIds;
	}

	@Override
	public boolean isBillingAvailable() {
		return true;
	}

	@Override
	public boolean buy(final String iapId, final String developerPayload) {
		// Returns true before the purchase is recorded, since the change runs later on the UI
		// thread; developerPayload is not passed on.
		main.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				purchaseStateChange(PurchaseState.PURCHASED, iapId);
			}
		});
		
		return true;
	}

	@Override
	public String getPrice(String iapId) {
		// Subscriptions get no price; every other id shows the same buy-button text.
		if(Util.isSubscription(iapId)){
			return null;
		}
		return buyButton;
	}

	private void purchaseStateChange(PurchaseState ps, String iapId){
		long purchaseTime = System.currentTimeMillis();
		// Order ids are made unique by time: iapId "coins" at 12345 ms gives "coins_12345".
		String orderId = iapId + "_" + purchaseTime;
		String developerPayload = null;
		
		final int id;
		
		if(ps == PurchaseState.PURCHASED) {
			// An already-owned non-consumable is dropped silently, with no database write and no
			// event; consumables are recorded every time.
			if(!Util.isConsumable(iapId) && getBoughtIapIds().contains(iapId)){
				return;
			}
			
			//DB
			synchronized (PurchaseDatabase.class) {
				// Writes the row and updates the set under the same lock the readers use, keeping
				// memory and database in step.
				PurchaseDatabase pdb = new PurchaseDatabase(main);
				id = pdb.updatePurchase(orderId, iapId, ps, purchaseTime, developerPayload);
				boughtIapIds.add(iapId);
				pdb.close();
			}

		} else{
			// Other states, which buy here never produces, skip the database and carry id 0.
			id = 0;
		}
		
		final PurchaseStateChangeData dataChange =
				new PurchaseStateChangeData(orderId, ps, iapId, id,
											purchaseTime, developerPayload, false);
		
		
		// Listeners get the change with the id updatePurchase returned.
		EventBus.getInstance().fireEvent(-202, dataChange);
	}
	
	private Set<String> readPurchasedItems(){
		synchronized (PurchaseDatabase.class) {
			PurchaseDatabase pdb = new PurchaseDatabase(main);
			Cursor cursor = null;
			
			try {
				cursor = pdb.queryAllPurchasedItems();

				Set<String> boughtIapIds = new HashSet<String>();
				// A null cursor yields an empty set; the finally block still closes the database.
				if(cursor == null){
					return boughtIapIds;
				}
				
				// The "_id" column of purchased items holds the product id, read as a string per
				// row.
				final int iapIdCol = cursor.getColumnIndexOrThrow("_id");
				
				while(cursor.moveToNext()){
					final String iapId = cursor.getString(iapIdCol);
					boughtIapIds.add(iapId);
				}
				
				return boughtIapIds;
			} finally {
				if(cursor!=null){
					cursor.close();
				}
				pdb.close();
			}
		}
	}
	
	@Override
	public List<PurchaseStateChangeData> readAllOrders() {
		synchronized (PurchaseDatabase.class) {
			PurchaseDatabase pdb = new PurchaseDatabase(main);
			Cursor cursor = null;
			
			try {
				cursor = pdb.queryAllHistoryItems();
				
				List<PurchaseStateChangeData> result = new LinkedList<PurchaseStateChangeData>();
				
				if(cursor == null){
					return result;
				}
				
				final int idCol = cursor.getColumnIndexOrThrow("_id");
				final int iapIdCol = cursor.getColumnIndexOrThrow("productId");
				final int stateCol = cursor.getColumnIndexOrThrow("state");
				final int timeCol = cursor.getColumnIndexOrThrow("purchaseTime");
				final int payloadCol = cursor.getColumnIndexOrThrow("developerPayload");
				
				while(cursor.moveToNext()){
					final String id = cursor.getString(idCol);
					final String iapId = cursor.getString(iapIdCol);
					
					// Each history row becomes a change record with its _id as the order id and
					// the stored int state mapped back to PurchaseState.
					final PurchaseState ps =
							PurchaseState.valueOf(cursor.getInt(stateCol));
					
					final long time = cursor.getLong(timeCol);
					final String payload = cursor.getString(payloadCol);
					
					final PurchaseStateChangeData change =
							new PurchaseStateChangeData(id, ps, iapId, 1, time, payload, false);
					
					result.add(change);
				}
				
				return result;
			} finally {
				if(cursor!=null){
					cursor.close();
				}
				pdb.close();
			}
		}
	}

}
