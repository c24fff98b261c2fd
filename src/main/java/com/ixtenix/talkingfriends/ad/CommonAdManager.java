/*
 * Abstract base for ad managers whose constructor stamps the shared FunNetworks library with this
 * package's version string and the "core" build name.
 */
package com.ixtenix.talkingfriends.ad;

import android.app.Activity;

import com.ixtenix.funnetworks.FunNetworks;

abstract class CommonAdManager {


    CommonAdManager(AdInterfaces.AdManagerCallback callback, int idActiveAd, int idInactiveAd) {
        FunNetworks.LIBRARY_VERSION = AdVersions.LIBRARY_VERSION;
        FunNetworks.setBuild("core");
    }

    public static void setAgeGateUserGender(Activity context, int userGender) {

    }

}
