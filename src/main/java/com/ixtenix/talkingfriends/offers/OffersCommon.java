package com.ixtenix.talkingfriends.offers;

/**
 * Common type of the offers front ends (Offers).
 */
public interface OffersCommon {
}
