/*
 * Makes the shared creative parser produce ManualNewsCreativeData and fill in the button image URL
 * after the base fields.
 */
package com.ixtenix.promo.news.manual;

import com.ixtenix.promo.news.NewsCreativeData;
import com.ixtenix.promo.news.NewsCreativeDataParser;

import org.json.JSONObject;

/** Also reads "btnImg", the news button image of the creative. */
public class ManualNewsCreativeDataParser extends NewsCreativeDataParser {

    @Override
    protected NewsCreativeData createCreativeData() {
        return new ManualNewsCreativeData();
    }

    @Override
    protected void parseCreative(NewsCreativeData data, JSONObject creativeJ) {
        // The null fallback leaves the URL null when "btnImg" is missing, and the pool then
        // returns no button image handler.
        super.parseCreative(data, creativeJ);
        ((ManualNewsCreativeData) data).setButtonImageUrl(creativeJ.optString("btnImg", null));
    }
}
