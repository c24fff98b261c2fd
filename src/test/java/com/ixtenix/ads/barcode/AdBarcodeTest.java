/*
 * Checks that AdBarcodeProcessor turns a two-letter code and numbers into bit rows, and that
 * AdBarcodePainter draws them as a strip with one coloured view per bit, on a 480 dp wide mdpi
 * screen.
 */
package com.ixtenix.ads.barcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * The extended ad barcode: 139 padding bits, 95 data bits from AdBarcodeProcessor, 6 check bits.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "w480dp-h800dp-mdpi")
public class AdBarcodeTest {

    @Test
    public void extendedBarcodeDrawsCountryAndDataBits() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<List<Boolean>> data = AdBarcodeProcessor.getEncodedData("si", 5, 1000L, 999, 1, 0);
        assertEquals(5, data.size());
        // 's' = 19 -> 10011, 'i' = 9 -> 01001
        assertEquals("1001101001", bits(data.get(0)).substring(0, 10));

        LinearLayout strip = (LinearLayout) AdBarcodePainter.setupExtendedBarCode(activity, 999, 1, 5, 1000L).getChildAt(1);
        // 139 padding + 95 data + 6 check bits = 240 views. At mdpi one dp is one pixel, so each
        // view is 480 / 240 = 2 px wide.
        assertEquals(240, strip.getChildCount());
        assertEquals(480 / 240, strip.getChildAt(0).getLayoutParams().width);
        // Data bits begin right after the 139 padding views.
        int firstDataBit = 139;
        // The first data bit's colour differs from the plain black used for the next one.
        assertEquals(Color.parseColor("#000034"), color(strip, firstDataBit + 0));
        assertEquals(Color.BLACK, color(strip, firstDataBit + 1));
        // The processor's log text carries the 999 that both calls received.
        assertTrue(AdBarcodeProcessor.getLogText().contains("fp=999"));
        // the short code of a negative fingerprint has the bits of its size, as 6 has
        assertEquals(3, AdBarcodePainter.setupShortBarCode(activity, -6).getChildCount());
    }

    private static int color(LinearLayout strip, int i) {
        return ((ColorDrawable) strip.getChildAt(i).getBackground()).getColor();
    }

    /**
     * Turns a bit row into a string of 1 and 0 for readable comparison.
     */
    private static String bits(List<Boolean> list) {
        StringBuilder sb = new StringBuilder();
        for (Boolean b : list) {
            sb.append(b ? '1' : '0');
        }
        return sb.toString();
    }
}
