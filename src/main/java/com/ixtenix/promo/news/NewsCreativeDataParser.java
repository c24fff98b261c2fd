package com.ixtenix.promo.news;

import com.ixtenix.funnetworks.util.Logger;
import com.ixtenix.promo.news.creative.PromoCreativeData;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the creatives of a news config. Each entry is an object with "id" (required), "img"
 * (background image URL), "ovImg" (overlay image URL), "ovPos" (top, center or bottom), "url"
 * (the target a tap opens), "btn" (button type, see NewsButtonType.parse) and "btnTxt". Entries
 * that aren't objects or have no id are skipped; a null array gives an empty list.
 */
public abstract class NewsCreativeDataParser {

    private static final String TAG = "NewsCreativeDataParser";

    protected abstract NewsCreativeData createCreativeData();

    public List<PromoCreativeData> parseCreativeData(JSONArray creativesJ) {
        List<PromoCreativeData> creatives = new ArrayList<PromoCreativeData>();
        if (creativesJ == null) {
            return creatives;
        }
        for (int i = 0; i < creativesJ.length(); i++) {
            JSONObject creativeJ = creativesJ.optJSONObject(i);
            // optString gives "" for a missing id, so entries without an id and entries that
            // aren't objects are both skipped.
            String id = creativeJ == null ? "" : creativeJ.optString("id");
            if (id.isEmpty()) {
                Logger.debug(TAG, "Skipping creative without id at " + i);
                continue;
            }
            NewsCreativeData data = createCreativeData();
            data.setId(id);
            parseCreative(data, creativeJ);
            creatives.add(data);
        }
        return creatives;
    }

    protected void parseCreative(NewsCreativeData data, JSONObject creativeJ) {
        // A missing key gives null here, not "".
        data.setImageUrl(creativeJ.optString("img", null));
        data.setOverlayImageUrl(creativeJ.optString("ovImg", null));
        data.setClickUrl(creativeJ.optString("url", null));
        data.setButtonText(creativeJ.optString("btnTxt", null));
        String buttonS = creativeJ.optString("btn", null);
        // For example {"btnTxt":"Play"} without "btn" gets LILA; with neither key the button type
        // is NO_BUTTON.
        if (buttonS == null && data.getButtonText() != null) {
            // a button text without a type gets the default look
            buttonS = NewsButtonType.LILA.toString();
        }
        data.setButtonType(NewsButtonType.parse(buttonS));
        // The value is matched without regard to case; an unknown value such as "left" keeps the
        // default TOP.
        String positionS = creativeJ.optString("ovPos", "top").toUpperCase(Locale.US);
        for (NewsCreativeData.OverlayImagePosition position : NewsCreativeData.OverlayImagePosition.values()) {
            if (position.toString().equals(positionS)) {
                data.setOverlayImagePosition(position);
            }
        }
    }
}
