package com.ixtenix.talkingfriends.ad.premium;

/**
 * Told when the premium (floater) ad is shown.
 */
public interface PremiumShownCallback {
    void premiumShown();
}
