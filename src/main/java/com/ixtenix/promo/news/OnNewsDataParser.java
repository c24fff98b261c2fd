package com.ixtenix.promo.news;

import org.json.JSONObject;

/** Told when a news config can't be used. */
public interface OnNewsDataParser {

    /**
     * Gets the config that was rejected and the exception that rejected it.
     */
    void onNewsParseError(JSONObject dataJ, Exception e);
}
