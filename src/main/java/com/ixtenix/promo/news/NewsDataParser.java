/*
 * Builds NewsData from a JSON object. parseData pulls out the creatives array and hands it to the
 * creative parser. It then asks the subclass for a fresh NewsData, fills its fields with defaults,
 * and checks that at least one creative is present. Failures while filling or checking are
 * reported to the registered callbacks and yield null. A creative parser must be set before
 * parsing.
 */
package com.ixtenix.promo.news;

import com.ixtenix.funnetworks.util.RESTClient;
import com.ixtenix.promo.news.creative.PromoCreativeData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class NewsDataParser {

    /**
     * Must be set with setCreativeDataParser before parseData is called.
     */
    private NewsCreativeDataParser creativeDataParser;

    /**
     * Used when the strategy text is missing or not recognized.
     */
    private NewsPrecacheStrategy defaultPrecacheStrategy = NewsPrecacheStrategy.FIRST_THEN_ALL;
    
    /**
     * Guarded by its own monitor so callbacks can be added and removed from other threads.
     */
    private final List<OnNewsDataParser> callbacks = new ArrayList<OnNewsDataParser>();
    
    public NewsDataParser() {
    	
    }
    
    protected abstract NewsData createNewsData();

    public NewsData parseData(JSONObject dataJ) {
    	

        // Creative extraction and parsing run outside the try block, so exceptions here reach the
        // caller instead of the callbacks.
        JSONArray creativesJ = RESTClient.JSONArrayOrJSONObjectToJSONArray(dataJ, "");
        List<PromoCreativeData> creatives = creativeDataParser.parseCreativeData(creativesJ);
        
        NewsData data = createNewsData();
        
        try {
            parseData(data, dataJ, creatives);
            validateData(data);
        } 
        catch (final Exception e) {
            callOnNewsParseError(dataJ, e);
            // After the listeners have been told, callers get null on any fill or validation
            // failure.
            data = null;
        }
        
        return data;
    }
    
    protected void parseData(NewsData data, JSONObject dataJ, List<PromoCreativeData> creatives) {
        
        // optInt returns 0 when the value is absent, and the check below turns that into 2.
        int maxConcurrentPrepare = dataJ.optInt("");
        String precacheStrategyS = dataJ.optString("");
        boolean swipingEnabled = false;
        // optBoolean yields false when the value is absent, so swiping is enabled unless the value
        // is true. The close flag below is inverted the same way.
        if (!dataJ.optBoolean("")) {
            swipingEnabled = true;
        }
        boolean shouldCloseOnClick = !dataJ.optBoolean("");
        
        if (maxConcurrentPrepare <= 0) {
            maxConcurrentPrepare = 2; // default concurrent prepare
        }
        NewsPrecacheStrategy precacheStrategy = parsePrecacheStrategy(precacheStrategyS, defaultPrecacheStrategy);
        
        data.setRawData(dataJ);
        data.setMaxConcurrentPrepare(maxConcurrentPrepare);
        data.setPrecacheStrategy(precacheStrategy);
        data.setIsSwipingEnabled(swipingEnabled);
        data.setShouldCloseOnClick(shouldCloseOnClick);
        data.setCreatives(creatives);
    }
    
    protected NewsPrecacheStrategy parsePrecacheStrategy(String strategyS, NewsPrecacheStrategy defaultStrategy) {
        if (strategyS != null) {
            // The null check is needed because a switch on a null String throws.
            switch (strategyS) {
            case "none":
                return NewsPrecacheStrategy.NONE;
            case "all":
                return NewsPrecacheStrategy.ALL;
            case "all-on-open":
                return NewsPrecacheStrategy.ALL_ON_OPEN;
            case "first":
                return NewsPrecacheStrategy.FIRST;
            case "first-then-all":
                return NewsPrecacheStrategy.FIRST_THEN_ALL;
            case "first-then-open":
                return NewsPrecacheStrategy.FIRST_THEN_OPEN;
            }
        }
        // Any text not listed, including null, gives the supplied default.
        return defaultStrategy;
    }
    
    /**
     * Throws when the list is null or empty; parseData catches this and reports it to the
     * callbacks.
     */
    public void validateData(NewsData data) {
        if (data.getCreatives() == null || data.getCreatives().isEmpty()) {
            throw new IllegalArgumentException("No promo data!");
        }
    }

    public void setDefaultPrecacheStrategy(NewsPrecacheStrategy defaultPrecacheStrategy) {
        this.defaultPrecacheStrategy = defaultPrecacheStrategy;
    }
    
    public void addNewsDataParserCallback(OnNewsDataParser callback) {
    	synchronized (callbacks) {
    		callbacks.add(callback);
		}
    }
    
    public void removeNewsDataParserCallback(OnNewsDataParser callback) {
    	synchronized (callbacks) {
    		callbacks.remove(callback);
		}
    }
    
	private void callOnNewsParseError(final JSONObject dataJ, final Exception e) {
		// Listeners are copied under the lock and notified outside it. A callback can then add or
		// remove listeners without a ConcurrentModificationException and without the lock being
		// held.
		final ArrayList<OnNewsDataParser> callbacksCopy = new ArrayList<OnNewsDataParser>();
		synchronized (callbacks) {
			callbacksCopy.addAll(callbacks);
		}
		
		for (final OnNewsDataParser callback : callbacksCopy) {
			callback.onNewsParseError(dataJ, e);
		}
	}
    
    public NewsCreativeDataParser getCreativeDataParser() {
        return creativeDataParser;
    }
    
    public void setCreativeDataParser(NewsCreativeDataParser creativeDataParser) {
        this.creativeDataParser = creativeDataParser;
    }
    
    /**
     * Normalizes a field to an array. An array is returned as is, and a single object or any other
     * non-null value is wrapped in a one-element array, with non-string values taken in their
     * string form. Null is returned when the field is absent.
     */
    protected JSONArray getJSONArrayFromObject(JSONObject obj, String name) {
        JSONArray value = obj.optJSONArray(name);
        if (value == null) {
            JSONObject objectValue = obj.optJSONObject(name);
            if (objectValue != null) {
                value = new JSONArray();
                value.put(objectValue);
            } else {
                String stringValue = obj.optString(name, null);
                if (stringValue != null) {
                    value = new JSONArray();
                    value.put(stringValue);
                }
            }
        }
        return value;
    }
    
}
