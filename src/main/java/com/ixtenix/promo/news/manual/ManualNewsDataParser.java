/*
 * Builds ManualNewsData and, after the base fields, turns the "placements" array into a placement
 * policy and a list of placement ids.
 */
package com.ixtenix.promo.news.manual;

import com.ixtenix.promo.news.NewsData;
import com.ixtenix.promo.news.NewsDataParser;
import com.ixtenix.promo.news.creative.PromoCreativeData;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Adds the placements to the manual config: "placements" lists where the news may open, "default"
 * for the news button and any other name for a placement of that id.
 */
public class ManualNewsDataParser extends NewsDataParser {

    @Override
    protected NewsData createNewsData() {
        return new ManualNewsData();
    }

    @Override
    protected void parseData(NewsData data, JSONObject dataJ, List<PromoCreativeData> creatives) {
        super.parseData(data, dataJ, creatives);

        JSONArray placementsJ = getJSONArrayFromObject(dataJ, "placements");
        // Without the array, policy and ids stay null, so only the news button opens the news. An
        // empty array instead gives an empty policy.
        if (placementsJ == null) {
            return;
        }
        EnumSet<ManualNewsPlacementPolicy> policy = EnumSet.noneOf(ManualNewsPlacementPolicy.class);
        List<String> placementIds = new ArrayList<String>();
        for (int i = 0; i < placementsJ.length(); i++) {
            String placement = placementsJ.optString(i);
            if ("default".equals(placement)) {
                policy.add(ManualNewsPlacementPolicy.DEFAULT);
            } else if (!placement.isEmpty()) {
                policy.add(ManualNewsPlacementPolicy.PLACEMENT);
                placementIds.add(placement);
            }
        }
        ((ManualNewsData) data).setPlacementPolicy(policy);
        ((ManualNewsData) data).setPlacementIds(placementIds);
    }
}
