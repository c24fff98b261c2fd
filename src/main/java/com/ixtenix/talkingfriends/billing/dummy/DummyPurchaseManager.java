package com.ixtenix.talkingfriends.billing.dummy;

import android.util.Pair;

import com.ixtenix.talkingfriends.billing.PurchaseManager;
import com.ixtenix.talkingfriends.billing.PurchaseStateChangeData;

import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * A store without billing: nothing can be bought, nothing is owned and no price is known.
 * Subclasses override what their store offers.
 */
public class DummyPurchaseManager implements PurchaseManager {

    @Override
    public boolean buy(String iapId) {
        // Goes through the two-argument buy, so a subclass overriding only that one covers both.
        return buy(iapId, null);
    }

    @Override
    public boolean buy(String iapId, String developerPayload) {
        return false;
    }

    @Override
    public boolean isBillingAvailable() {
        return false;
    }

    @Override
    public List<PurchaseStateChangeData> readAllOrders() {
        // A new mutable list on each call; nothing is shared between callers.
        return new LinkedList<PurchaseStateChangeData>();
    }

    @Override
    public Set<String> getBoughtIapIds() {
        // Empty and unmodifiable: adding to it throws UnsupportedOperationException.
        return Collections.unmodifiableSet(new HashSet<String>());
    }

    @Override
    public void checkBillingSupported(List<String> productIds) {
        // billing is never supported, so BILLING_BECOMES_AVAILABLE is not fired
    }

    @Override
    public String getPrice(String iapId) {
        // Callers must handle null, since no id has a known price here.
        return null;
    }

    @Override
    public Pair<Float, String> getPricePair(String iapId) {
        // Null as well, never a pair with empty parts.
        return null;
    }

    @Override
    public void updatePrices(List<String> productIds) {
        // no prices to update
    }

    @Override
    public String getStoreName() {
        return "dummy";
    }

    @Override
    public void consumeDebug() {
        // nothing owned, nothing to consume
    }

    @Override
    public void consume(String iapId) {
        // nothing owned, nothing to consume
    }

    @Override
    public boolean quitWithCustomAd() {
        return false;
    }
}
