package com.ixtenix.ads.barcode;

import java.util.Random;

/**
 * A random payload and the show time (in seconds) that tag one shown ad, so its on-screen barcode
 * can be matched to the logged show.
 */
public class FingerprintPayload {

    private static final Random RANDOM = new Random();

    private final int mPayload;
    private final long mTimestamp;

    public FingerprintPayload() {
        // Drawn from 0..65535, so it fills the 16-bit payload field without being cut.
        mPayload = RANDOM.nextInt(1 << AdBarcodeProcessor.PAYLOAD_BITS);
        // Seconds, which is the unit the 32-bit timestamp field takes.
        mTimestamp = System.currentTimeMillis() / 1000;
    }

    public int getPayload() {
        return mPayload;
    }

    public long getTimestamp() {
        return mTimestamp;
    }
}
