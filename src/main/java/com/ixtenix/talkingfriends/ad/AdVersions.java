/*
 * Holds the ad library version string that CommonAdManager copies into FunNetworks.
 */
package com.ixtenix.talkingfriends.ad;

public interface AdVersions {
    public static final String LIBRARY_VERSION = "12.0.30";
}
