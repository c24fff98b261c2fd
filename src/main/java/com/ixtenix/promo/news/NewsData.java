/*
 * Holds the parsed settings of a news screen: how many creatives to prepare at once, the precache
 * strategy, the swiping and close-on-click flags, and the list of creatives. A parser fills it
 * through its setters. toJson writes it back to JSON, calling toJson on each creative, and
 * toString gives a readable dump.
 */
package com.ixtenix.promo.news;

import com.ixtenix.promo.news.creative.PromoCreativeData;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.util.StringUtils;

public class NewsData {
    
    private JSONObject rawData;
    
    /**
     * Zero means unset; the parser replaces non-positive input with 2 before storing it here.
     */
    private int maxConcurrentPrepare;
    private NewsPrecacheStrategy precacheStrategy;
    private boolean isSwipingEnabled;
    private boolean shouldCloseOnClick;
    
    private List<PromoCreativeData> creatives;
    
    public NewsData() { }

    public JSONObject toJson() {
        JSONObject r = new JSONObject();
        try {
            // The key is left out when the value is zero, so an unset value writes nothing.
            if (maxConcurrentPrepare != 0)
                r.put("maxConcPrep", maxConcurrentPrepare);
            // The strategy must be set before toJson is called, since toString is invoked on it
            // directly.
            r.put("preCachStrgy", precacheStrategy.toString());
            r.put("swpEnbld", isSwipingEnabled);
            r.put("", shouldCloseOnClick);
            // A null list writes no creatives entry, while an empty list writes an empty array.
            if (creatives != null) {
                JSONArray ja = new JSONArray();
                for (int i = 0; i < creatives.size(); i++) {
                    ja.put(creatives.get(i).toJson());
                }
                r.put("", ja);
            }
        } catch (JSONException e) {
            // On a JSON error the error is logged and the partly filled object is still returned.
            e.printStackTrace();
        }
        return r;
    }

    @Override
    public String toString() {
        // Creatives are joined with commas, using each element's toString.
        return String.format("[NewsData: MaxConcurrentPrepare=%d, PrecacheStrategy=%s, IsSwipingEnabled=%b, ShouldCloseOnClick=%b, Creatives=%s]",
                maxConcurrentPrepare,
                precacheStrategy,
                isSwipingEnabled,
                shouldCloseOnClick,
                StringUtils.collectionToDelimitedString(creatives, ","));
    }

    public void setRawData(JSONObject rawData) {
        this.rawData = rawData;
    }

    public int getMaxConcurrentPrepare() {
        return maxConcurrentPrepare;
    }

    public void setMaxConcurrentPrepare(int maxConcurrentPrepare) {
        this.maxConcurrentPrepare = maxConcurrentPrepare;
    }

    public NewsPrecacheStrategy getPrecacheStrategy() {
        return precacheStrategy;
    }

    public void setPrecacheStrategy(NewsPrecacheStrategy precacheStrategy) {
        this.precacheStrategy = precacheStrategy;
    }

    public boolean isSwipingEnabled() {
        return isSwipingEnabled;
    }

    public void setIsSwipingEnabled(boolean isSwipingEnabled) {
        this.isSwipingEnabled = isSwipingEnabled;
    }

    public boolean isShouldCloseOnClick() {
        return shouldCloseOnClick;
    }

    public void setShouldCloseOnClick(boolean shouldCloseOnClick) {
        this.shouldCloseOnClick = shouldCloseOnClick;
    }

    public List<PromoCreativeData> getCreatives() {
        return creatives;
    }

    public void setCreatives(List<PromoCreativeData> creatives) {
        this.creatives = creatives;
    }

}
