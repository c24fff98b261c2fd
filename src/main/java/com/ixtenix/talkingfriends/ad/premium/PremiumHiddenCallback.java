package com.ixtenix.talkingfriends.ad.premium;

/**
 * Told when the premium (floater) ad is hidden.
 */
public interface PremiumHiddenCallback {
    void premiumHidden();
}
