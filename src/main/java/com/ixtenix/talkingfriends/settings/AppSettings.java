/*
 * Store settings for the "-cps" market grid. Offers are on, while game center and push are off.
 * Purchases go through a CpsPurchaseManager built from the inherited priceList and this class's
 * own settings map.
 */
package com.ixtenix.talkingfriends.settings;

import android.app.Activity;
import android.content.Context;

import com.ixtenix.funnetworks.game.GameCenter;
import com.ixtenix.talkingfriends.billing.PurchaseManager;
import com.ixtenix.talkingfriends.billing.cps.CpsPurchaseManager;
import com.ixtenix.talkingfriends.event.EventBus;

import java.util.HashMap;
import java.util.Map;

public class AppSettings extends IAPSettings {

    /**
     * Nothing in this class fills the map; it is handed as-is to each CpsPurchaseManager created
     * below.
     */
    private static final Map<String, String> settingsList = new HashMap<String, String>();

    @Override
    public GameCenter getGameCenter(Activity activity)
    {
        return null;
    }

    @Override
    public boolean allowPush(Context context)
    {
        return false;
    }

    @Override
    public String getMarketSpecificGridString()
    {
        return "-cps";
    }

    @Override
    public boolean useOffers() {return true;}
    @Override
    public boolean useGameCenter() { return false;}

    @Override
    public PurchaseManager getPurchaseManager(Activity activity)
    {
        CpsPurchaseManager manager = null;
        try{
            // priceList is filled by the IAPSettings constructor, which has already run for any
            // instance that can reach this method.
            manager = new CpsPurchaseManager(activity, EventBus.getInstance(), priceList, settingsList);
        }catch(Exception e){
            // A failing constructor is only logged, so this method returns null and callers must
            // check for it.
            e.printStackTrace();
        }
        	
        return manager;
    }

}
