/*
 * Adds three keys to the promo creative's JSON and holds their values, with defaults for a
 * creative whose config leaves them out: "btn" and "ovPos" are written as enum names, and "btnTxt"
 * only when a text is set.
 */
package com.ixtenix.promo.news;

import com.ixtenix.promo.news.creative.PromoCreativeData;

import org.json.JSONException;
import org.json.JSONObject;

/** A creative on a news page: the promo creative plus its play button and overlay placement. */
public class NewsCreativeData extends PromoCreativeData {

    /** Where the overlay image sits on the page. */
    public enum OverlayImagePosition {
        TOP, CENTER, BOTTOM
    }

    /**
     * Defaults to NO_BUTTON, so a creative that never gets setButtonType is written with "btn" as
     * "NO_BUTTON".
     */
    private NewsButtonType buttonType = NewsButtonType.NO_BUTTON;
    private String buttonText;
    private OverlayImagePosition overlayImagePosition = OverlayImagePosition.TOP;

    @Override
    public JSONObject toJson() {
        JSONObject r = super.toJson();
        try {
            // Enum names are upper case, which is the form NewsButtonType.parse and the "ovPos"
            // match in the parser turn their input into, so the values read back unchanged.
            r.put("btn", buttonType.toString());
            // putOpt skips a null value, so a creative without text has no "btnTxt" key rather
            // than a JSON null.
            r.putOpt("btnTxt", buttonText);
            r.put("ovPos", overlayImagePosition.toString());
        } catch (JSONException e) {
            // A failure is only printed; r is still returned with whatever keys were put before
            // it.
            e.printStackTrace();
        }
        return r;
    }

    public NewsButtonType getButtonType() {
        return buttonType;
    }

    public void setButtonType(NewsButtonType buttonType) {
        this.buttonType = buttonType;
    }

    public String getButtonText() {
        return buttonText;
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    public OverlayImagePosition getOverlayImagePosition() {
        return overlayImagePosition;
    }

    public void setOverlayImagePosition(OverlayImagePosition overlayImagePosition) {
        this.overlayImagePosition = overlayImagePosition;
    }
}
