package com.ixtenix.ads.barcode;

import java.util.Random;

/**
 * A random payload that tags one shown ad, so its on-screen barcode can be matched to
 * the logged show.
 */
public class FingerprintPayload {

    private static final Random RANDOM = new Random();

    private final int mPayload;

    public FingerprintPayload() {
        mPayload = RANDOM.nextInt(1 << AdBarcodeProcessor.PAYLOAD_BITS);
    }

    public int getPayload() {
        return mPayload;
    }
}
