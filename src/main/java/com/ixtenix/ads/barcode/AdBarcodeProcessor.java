package com.ixtenix.ads.barcode;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Packs country, payload, timestamp, fingerprint and ad type into 95 bits, drawn by
 * AdBarcodePainter as 5 chunks of 19. Layout, most significant bit first: country (2 letters, 5
 * bits each), type (3), version (2), payload (16), timestamp in seconds (32), fingerprint (20),
 * then a 12-bit check sum of the data bits.
 */
public class AdBarcodeProcessor {

    static final int PAYLOAD_BITS = 16;
    private static final int CHUNKS = 5;
    private static final int CHUNK_BITS = 19;
    private static final int CHECK_BITS = 12;

    private static String sLogText = "";

    public static List<List<Boolean>> getEncodedData(String countryCode, int payload, long timestamp,
                                                     long fingerprint, int type, int version) {
        List<Boolean> bits = new ArrayList<>(CHUNKS * CHUNK_BITS);
        // Locale.US, so a device locale with its own case rules cannot change how letters
        // lower-case.
        String country = countryCode == null ? "" : countryCode.toLowerCase(Locale.US);
        for (int i = 0; i < 2; i++) {
            // A missing letter becomes the character before 'a' and encodes as 0, like any
            // non-letter. Example: "us" gives 21 and 19.
            char c = i < country.length() ? country.charAt(i) : 'a' - 1;
            // 'a'..'z' -> 1..26, anything else -> 0
            int letter = c >= 'a' && c <= 'z' ? c - 'a' + 1 : 0;
            // append keeps only the low width bits, so a value wider than its field is cut down.
            append(bits, letter, 5);
        }
        append(bits, type, 3);
        append(bits, version, 2);
        append(bits, payload, PAYLOAD_BITS);
        append(bits, timestamp, 32);
        append(bits, fingerprint, 20);

        // The data is 10+3+2+16+32+20 = 83 bits; with the 12 check bits that makes 95, exactly 5
        // chunks of 19.
        int sum = 0;
        for (Boolean bit : bits) {
            sum += bit ? 1 : 0;
        }
        // weighted by position so that swapped bits change the sum as well
        for (int i = 0; i < bits.size(); i++) {
            if (bits.get(i)) {
                sum += i;
            }
        }
        append(bits, sum, CHECK_BITS);

        List<List<Boolean>> chunks = new ArrayList<>(CHUNKS);
        for (int i = 0; i < CHUNKS; i++) {
            // Copied, so each chunk is independent of the bits list.
            chunks.add(new ArrayList<>(bits.subList(i * CHUNK_BITS, (i + 1) * CHUNK_BITS)));
        }

        StringBuilder sb = new StringBuilder("barcode country=").append(country)
                .append(" type=").append(type).append(" version=").append(version)
                .append(" payload=").append(payload).append(" ts=").append(timestamp)
                .append(" fp=").append(fingerprint).append(" bits=");
        for (Boolean bit : bits) {
            sb.append(bit ? '1' : '0');
        }
        // Overwritten by every call; getLogText reports only the most recent encoding.
        sLogText = sb.toString();
        return chunks;
    }

    /**
     * @return a readable line describing the last encoding
     */
    public static String getLogText() {
        return sLogText;
    }

    private static void append(List<Boolean> bits, long value, int width) {
        for (int i = width - 1; i >= 0; i--) {
            bits.add(((value >>> i) & 1L) == 1L);
        }
    }
}
