package com.ixtenix.ads.utils;

import android.content.Context;

import java.io.IOException;

public final class Util {

    static final String GRID_FILE = "jsonResponse";
    static final String PERIODIC_FILE = "periodicAdResponse";

    private Util() {
    }

    /**
     * @return the periodic ad response mapped onto type when it is newer than the grid response,
     *         else null
     */
    public static <T> T usePeriodicAdsOverGridAds(Context context, Class<T> type) throws IOException {
        // With no periodic file, the grid response stands.
        if (!com.ixtenix.funnetworks.util.Util.haveData(context, PERIODIC_FILE)) {
            return null;
        }
        long periodic = com.ixtenix.funnetworks.util.Util.lastModifiedData(context, PERIODIC_FILE);
        long grid = com.ixtenix.funnetworks.util.Util.lastModifiedData(context, GRID_FILE);
        // Equal times favour the grid; the periodic response wins only when strictly newer.
        if (periodic <= grid) {
            return null;
        }
        // A read or parse IOException goes to the caller.
        return com.ixtenix.funnetworks.util.Util.JSONToObj(context, PERIODIC_FILE, type);
    }
}
