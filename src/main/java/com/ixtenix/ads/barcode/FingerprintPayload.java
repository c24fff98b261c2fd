package com.ixtenix.ads.barcode;

import java.util.Random;

/**
 * The time and a random payload that tag one shown ad, so its on-screen barcode can be matched to
 * the logged show.
 */
public class FingerprintPayload {

    private static final Random RANDOM = new Random();

    private final long mTimestamp;
    private final int mPayload;

    public FingerprintPayload() {
        mTimestamp = System.currentTimeMillis() / 1000L;
        mPayload = RANDOM.nextInt(1 << AdBarcodeProcessor.PAYLOAD_BITS);
    }

    /**
     * @return seconds since the epoch when the payload was made
     */
    public long getTimestamp() {
        return mTimestamp;
    }

    public int getPayload() {
        return mPayload;
    }
}
