package com.ixtenix.ads.premiums.listeners;

/**
 * Listener of a TransparentAdView; the view in this build does nothing, so it is never called.
 */
public interface TransparentAdViewListener {
}
