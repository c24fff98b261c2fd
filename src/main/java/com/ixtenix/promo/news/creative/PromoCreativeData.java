/*
 * Holds one creative's fields, filled through the setters, and renders them as JSON for toString.
 */
package com.ixtenix.promo.news.creative;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One promo creative: its id, background and overlay image URLs and the target a tap opens.
 */
public class PromoCreativeData {

    private String id;
    private String imageUrl;
    private String overlayImageUrl;
    private String clickUrl;

    public JSONObject toJson() {
        JSONObject r = new JSONObject();
        try {
            r.put("id", id);
            // putOpt leaves out null URLs, so toJson lists only the images and target that are
            // set.
            r.putOpt("img", imageUrl);
            r.putOpt("ovImg", overlayImageUrl);
            r.putOpt("url", clickUrl);
        } catch (JSONException e) {
            // The exception is only printed, so toJson still returns the object with the keys put
            // before the failure.
            e.printStackTrace();
        }
        return r;
    }

    @Override
    public String toString() {
        return "[Creative " + toJson() + "]";
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getOverlayImageUrl() {
        return overlayImageUrl;
    }

    public void setOverlayImageUrl(String overlayImageUrl) {
        this.overlayImageUrl = overlayImageUrl;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    public void setClickUrl(String clickUrl) {
        this.clickUrl = clickUrl;
    }
}
