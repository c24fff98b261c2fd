package com.ixtenix.ads.interfaces;

/**
 * The kinds of ad the library mediates.
 */
public enum O7AdType {
    /**
     * The ordinal goes into the barcode's 3-bit type field, so reordering these constants changes
     * the barcodes.
     */
    BANNER,
    INTERSTITIAL,
    REWARDED,
    FLOATER
}
