/*
 * Builds the in-app purchase catalog: six coin packs and five bundles, each a small map with a
 * "name" and a "price" entry. The constructor fills these maps and then calls put(), which files
 * each map in priceList under its product ID. All maps are static and shared by every instance. A
 * second construction therefore rewrites the same keys with the same values instead of adding
 * entries.
 */
package com.ixtenix.talkingfriends.settings;

import java.util.HashMap;
import java.util.Map;

public class IAPSettings extends CommonAppSettings
{

    private static final String TAG = IAPSettings.class.getName();

    /**
     * Empty until an IAPSettings instance is constructed; afterwards each product map holds
     * exactly the keys "name" and "price".
     */
    protected static final Map<String, String> afew = new HashMap<String, String>();
    protected static final Map<String, String> purse = new HashMap<String, String>();
    protected static final Map<String, String> partypurse = new HashMap<String, String>();
    protected static final Map<String, String> backpack = new HashMap<String, String>();
    protected static final Map<String, String> shoppingbag = new HashMap<String, String>();
    protected static final Map<String, String> suitcase = new HashMap<String, String>();
    protected static final Map<String, String> fix = new HashMap<String, String>();
    protected static final Map<String, String> party = new HashMap<String, String>();
    protected static final Map<String, String> rookie = new HashMap<String, String>();
    protected static final Map<String, String> star = new HashMap<String, String>();
    protected static final Map<String, String> fashionista = new HashMap<String, String>();
	

    /**
     * Product ID to product map; the values are the same map objects as the fields above, not
     * copies, so a change to one shows through here.
     */
    protected static final Map<String, Map<String, String>> priceList = new HashMap<String, Map<String, String>>();


    public IAPSettings()
    {
		/* Coins */
        afew.put("name", "120金币");
        // Prices are stored as whole-number strings, e.g. "6" for this pack; any consumer has to
        // parse them itself.
        afew.put("price", "6");
        purse.put("name", "250金币");
        purse.put("price", "12");
        partypurse.put("name", "430金币");
        partypurse.put("price", "20");
        backpack.put("name", "1500金币");
        backpack.put("price", "68");
        shoppingbag.put("name", "3000金币");
        shoppingbag.put("price", "128");
        suitcase.put("name", "9000金币");
        suitcase.put("price", "328");
		/* Bundles */
        fix.put("name", "时尚变身");
        fix.put("price", "10");
        party.put("name", "派对套件");
        party.put("price", "30");
        rookie.put("name", "时尚新手");
        rookie.put("price", "98");
        star.put("name", "时尚明星");
        star.put("price", "240");
        fashionista.put("name", "时尚达人");
        fashionista.put("price", "500");
        put();
    }

    /**
     * Eleven keys in two groups, "coins." and "bundle.", under one shared prefix. Map.put replaces
     * the value at an existing key, so repeated calls keep priceList at 11 entries.
     */
    protected static void put()
    {
		/* Coins */
        priceList.put("com.ixtenix.talkingangelacolorsplash.coins.afew", afew);
        priceList.put("com.ixtenix.talkingangelacolorsplash.coins.purse", purse);
        priceList.put("com.ixtenix.talkingangelacolorsplash.coins.partypurse", partypurse);
        priceList.put("com.ixtenix.talkingangelacolorsplash.coins.backpack", backpack);
        priceList.put("com.ixtenix.talkingangelacolorsplash.coins.shoppingbag", shoppingbag);
        priceList.put("com.ixtenix.talkingangelacolorsplash.coins.suitcase", suitcase);
		/* Bundles */
        priceList.put("com.ixtenix.talkingangelacolorsplash.bundle.fix", fix);
        priceList.put("com.ixtenix.talkingangelacolorsplash.bundle.party", party);
        priceList.put("com.ixtenix.talkingangelacolorsplash.bundle.rookie", rookie);
        priceList.put("com.ixtenix.talkingangelacolorsplash.bundle.star", star);
        priceList.put("com.ixtenix.talkingangelacolorsplash.bundle.fashionista", fashionista);
    }
}
