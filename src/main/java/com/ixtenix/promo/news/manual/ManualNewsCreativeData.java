package com.ixtenix.promo.news.manual;

import com.ixtenix.promo.news.NewsCreativeData;

import org.json.JSONException;
import org.json.JSONObject;

/** A manual news creative: also the image the engine's news button shows for it. */
public class ManualNewsCreativeData extends NewsCreativeData {

    private String buttonImageUrl;

    @Override
    public JSONObject toJson() {
        JSONObject r = super.toJson();
        try {
            // Same key that ManualNewsCreativeDataParser reads. putOpt leaves it out when it is
            // null.
            r.putOpt("btnImg", buttonImageUrl);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return r;
    }

    public String getButtonImageUrl() {
        return buttonImageUrl;
    }

    public void setButtonImageUrl(String buttonImageUrl) {
        this.buttonImageUrl = buttonImageUrl;
    }
}
