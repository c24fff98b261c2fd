package com.ixtenix.talkingfriends.ad.premium;

/**
 * Told when the premium (floater) ad fails to load.
 */
public interface PremiumLoadFailedCallback {
    void premiumLoadFailed();
}
