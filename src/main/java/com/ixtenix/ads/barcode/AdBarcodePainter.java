/*
 * Builds Android view strips that show a numeric fingerprint as columns of coloured bars.
 * setupExtendedBarCode reads the shortest screen side, derives one shared bar width from it, and
 * then fills one horizontal row with black padding bars, the bars encoded by AdBarcodeProcessor,
 * and six fixed check bars, all right-aligned. The static BIT_WIDTH_PX is written only by
 * setupExtendedBarCode, and the private helpers read it, so they must run after it is set.
 * setupShortBarCode is independent: it draws the plain binary digits of a value as equal-weight
 * white-framed cells.
 */
package com.ixtenix.ads.barcode;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ixtenix.ads.utils.logging.O7AdsLogger;
import com.ixtenix.ads.utils.logging.O7AdsLoggerFactory;
import com.ixtenix.funnetworks.util.Util;

import java.util.BitSet;
import java.util.List;

public class AdBarcodePainter {

    private static final O7AdsLogger mLogger = O7AdsLoggerFactory.getO7AdsLogger(AdBarcodePainter.class);

    /** Size of barcode in bits */
    private static final int NUMBER_OF_BITS = 101;

    private static final int MAX_NUMBER_OF_BITS = 240;

    /**
     * Width of every bar in pixels, shared across calls and recomputed on each extended build;
     * integer division makes it 0 on screens shorter than 240 px.
     */
    private static int BIT_WIDTH_PX;

    /**
     * The context must be an Activity or the cast throws; bar order left to right is padding,
     * encoded groups in list order, then check bars.
     */
    public static LinearLayout setupExtendedBarCode(Context context, long fingerprint, int type, int payload, long timestamp) {

        int screenSize = AdBarcodePainter.getShortestScreenLength((Activity)context);
        // For example, a 1080x1920 screen gives 1080 / 240 = 4 px per bar.
        BIT_WIDTH_PX = screenSize / MAX_NUMBER_OF_BITS;
        mLogger.debug("screenSize = " + screenSize);
        mLogger.debug("bit width = " + BIT_WIDTH_PX);

        //container layout for right aligning of barCode
        LinearLayout viewContainer = new LinearLayout(context);
        RelativeLayout.LayoutParams lpContainer = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        viewContainer.setLayoutParams(lpContainer);

        View v = new View(context);
        // A zero width with weight 1 makes this spacer take all leftover width, pushing the
        // barcode to the right edge.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
        v.setLayoutParams(params);

        //add empty view for filling space on left side of barcode
        viewContainer.addView(v);

        //linear layout for barcode painting
        LinearLayout barCode = new LinearLayout(context);
        LinearLayout.LayoutParams pp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        barCode.setLayoutParams(pp);
        // Pads with 240 - 101 = 139 black bars before the data.
        barCode = addEmptyBits(context, barCode, MAX_NUMBER_OF_BITS - NUMBER_OF_BITS);

        String countryCode = Util.getCountryCode(context);
        List<List<Boolean>> binaryData =  AdBarcodeProcessor.getEncodedData(countryCode, payload, timestamp, fingerprint, type, 0);

        mLogger.debug(AdBarcodeProcessor.getLogText());

        for(List<Boolean> barCode19 : binaryData) {
            barCode = AdBarcodePainter.viewFromBinary(context, barCode19, barCode);
        }

        barCode = AdBarcodePainter.addCheckBits(context, barCode);

        viewContainer.addView(barCode);

        return viewContainer;
    }

    private static LinearLayout addEmptyBits(Context context, LinearLayout barcodeContainer, int numberOfEmptyBits) {
        for(int i = 0; i < numberOfEmptyBits; i++) {
            View v = new View(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(BIT_WIDTH_PX, LinearLayout.LayoutParams.MATCH_PARENT );
            v.setLayoutParams(params);
            barcodeContainer.addView(v);

            v.setBackgroundColor(Color.BLACK);
        }
        return barcodeContainer;
    }

    /**
     * Returns the smaller of width and height, so the result does not change with orientation.
     */
    private static int getShortestScreenLength(Activity activity) {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        Display display = activity.getWindowManager().getDefaultDisplay();
        int realWidth=0, realHeight=0;

        // From API 17 the real metrics are used, which include areas taken by system decorations;
        // older devices fall back to the usable-area metrics.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
            display.getRealMetrics(displaymetrics);
        } else{
            display.getMetrics(displaymetrics);
        }
        realWidth = displaymetrics.widthPixels;
        realHeight = displaymetrics.heightPixels;

        return realWidth > realHeight ? realHeight : realWidth;
    }

    /**
     * Appends six bars in fixed order, alternating black with three coloured marker bars at
     * positions 1, 3 and 5.
     */
    private static LinearLayout addCheckBits(Context ctx, LinearLayout barcodeContainer) {


        for(int i = 0; i < 6; i++) {
            View v = new View(ctx);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(BIT_WIDTH_PX, LinearLayout.LayoutParams.MATCH_PARENT);
            v.setLayoutParams(params);
            barcodeContainer.addView(v);

            int checkbitColor = Color.BLACK;
            switch (i) {
                case 0:
                    checkbitColor = Color.BLACK;
                    break;
                case 1:
                    checkbitColor = Color.parseColor("#003400"); //green
                    break;
                case 2:
                    checkbitColor = Color.BLACK;
                    break;
                case 3:
                    checkbitColor = Color.parseColor("#340000");
                    break;
                case 4:
                    checkbitColor = Color.BLACK;
                    break;
                case 5:
                    checkbitColor = Color.parseColor("#000034");
                    break;
                default:
                    break;
            }
            v.setBackgroundColor(checkbitColor);
        }

        return barcodeContainer;
    }

    /**
     * Appends one bar per list entry in list order: true becomes the dark coloured bar, false
     * stays black.
     */
    private static LinearLayout viewFromBinary(Context ctx, List<Boolean> bits, LinearLayout barcodeContainer) {
        for(boolean bit : bits) {
            View v = new View(ctx);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(BIT_WIDTH_PX, LinearLayout.LayoutParams.MATCH_PARENT);
            v.setLayoutParams(params);
            barcodeContainer.addView(v);

            int color = Color.BLACK;
            if (bit) {
                color = Color.parseColor("#000034");
            }
            v.setBackgroundColor(color);
        }

        return barcodeContainer;
    }

    /**
     * Digits are taken least significant first by repeated %2 and /2, then drawn most significant
     * first. For fp = 6, bits 1 and 2 are set, length is 3, and the cells read black, black,
     * white. A negative value gives the digits of its magnitude, because Java's % and / keep the
     * sign and round toward zero. Zero gives an empty, zero-width layout.
     */
    public static LinearLayout setupShortBarCode(Context ctx, long fp) {
        LinearLayout layout = new LinearLayout(ctx);
        BitSet bits = new BitSet();
        int i = 0;
        while (fp != 0) {
            if (fp % 2 != 0) {
                bits.set(i);
            }
            ++i;
            fp = fp / 2;
        }

        for (int x = bits.length() - 1; x >= 0; --x) {
            FrameLayout frameLayout = new FrameLayout(ctx);
            LinearLayout.LayoutParams frameParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
            // Margins and padding of 1 px leave white gaps around each inner view, so adjacent
            // bars stay distinguishable.
            frameParams.setMargins(1, 0, 1, 0);
            frameParams.weight = 1.0f;
            frameLayout.setLayoutParams(frameParams);
            frameLayout.setBackgroundColor(Color.WHITE);
            frameLayout.setPadding(1, 0, 1, 0);

            layout.addView(frameLayout);

            View view = new View(ctx);
            view.setBackgroundColor(bits.get(x) ? Color.BLACK : Color.WHITE);
            frameLayout.addView(view);
        }
        // Width is fixed at 8 px per digit; the weights split this width evenly among the cells.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(bits.length() * 8, RelativeLayout.LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layout.setLayoutParams(lp);
        return layout;
    }



}
