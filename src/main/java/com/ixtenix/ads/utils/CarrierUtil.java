package com.ixtenix.ads.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

public final class CarrierUtil {

    private CarrierUtil() {
    }

    /**
     * @return the network operator's name, or "" when there is none
     */
    public static String getCarrier(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // No telephony service and no operator name both end as "", never null.
        String name = tm == null ? null : tm.getNetworkOperatorName();
        return name == null ? "" : name;
    }
}
