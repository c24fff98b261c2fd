/*
 * Reports a purchase to a receipts backend and turns the reply into billing events.
 * statisticReport reads item, user, token, price and currency from the data map and signs the
 * request with a SHA-1 of the user id and timestamp. It then builds a query string and a JSON body
 * and sends them through RESTClient, trying up to three times. A 200 or 400 reply is forwarded on
 * the UI thread through the event bus. The static disableReport flag, set by disableStatistic and
 * cleared by enableStatistic, skips all of this, while isConsumable and isSubscription classify
 * item ids by substrings.
 */
package com.ixtenix.talkingfriends.china;

import android.app.Activity;

import com.ixtenix.funnetworks.FunNetworks;
import com.ixtenix.funnetworks.util.Log;
import com.ixtenix.funnetworks.util.RESTClient;
import com.ixtenix.funnetworks.util.Util;
import com.ixtenix.talkingfriends.billing.PurchaseManager;
import com.ixtenix.talkingfriends.event.CommonEvents;
import com.ixtenix.talkingfriends.event.EventBus;

import java.net.URLEncoder;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * O7 China Store statistic report for product purchase events.
 */
public class O7ChinaStatisticUtil {

    private static final String TAG = O7ChinaStatisticUtil.class.getName();
    /**
     * Shared by all callers. While it is true, statisticReport makes no request and returns 200 as
     * if the report had succeeded.
     */
    private static boolean disableReport = false;

    /**
     * Determines whether the item can be consumed
     *
     * @param itemId
     * @return true if the item is consumable, false otherwise
     */
    public static boolean isConsumable(String itemId) {
        // An id is consumable only if it contains none of the listed markers. "unlimited" is let
        // through only together with an underscore, so "coins_unlimited" counts as consumable
        // while "unlimited" alone does not, and "gold_pack" passes every test. A null id throws in
        // isSubscription.
        return !isSubscription(itemId) && !itemId.contains("infinite") && !itemId.contains("unlock") &&
                !itemId.contains("upgrade") && !itemId.contains("character") && !itemId.contains("double") &&
                !itemId.contains("puzzles") && (!itemId.contains("unlimited") || itemId.contains("_")) &&
                !itemId.contains("build") && !itemId.contains("removeads");
    }

    /**
     * Determines whether the item is subscription
     *
     * @param itemId
     * @return true if the item is subscription, false otherwise
     */
    public static boolean isSubscription(String itemId) {
        return itemId.contains("subscription");
    }

    public static void disableStatistic() {
        disableReport = true;
    }

    public static void enableStatistic() {
        disableReport = false;
    }

    /**
     * All five keys must be present. A key mapped to null still counts, since only containsKey is
     * checked.
     */
    public static boolean isDataProcessable(Map<String, String> data) {
        return data.containsKey("itemId") && data.containsKey("userId")
                && data.containsKey("purchaseToken") && data.containsKey("price") && data.containsKey("currency");
    }

    /**
     * Returns 200 when reporting is disabled and -1 when required keys are missing or every try
     * throws. Otherwise it returns the last responseCode read from a reply. Events are fired only
     * for 200 and 400.
     */
    public static int statisticReport(final Activity mainActivity, final EventBus eventBus,
                                      Map<String, String> data, PurchaseManager.PurchaseState purchaseState) {
        int responseCode = 200;
        if (!disableReport) {
            if (isDataProcessable(data)) {
                final String itemId = data.get("itemId");
                String userId = data.get("userId");
                String purchaseToken = data.get("purchaseToken");
                String price = data.get("price");
                String currency = data.get("currency");
                String appId = mainActivity.getPackageName();
                long timestamp = System.currentTimeMillis();
                // The same timestamp goes into the signature, the t parameter and the JSON body,
                // so all three agree.
                String token = userId + timestamp + "YOUR_SIGNATURE_SALT";
                String signature = Util.SHA1(token);
                String url = "https://apps.example/rest/receipts/v2/users";
                // When the dev backend marker exists, FunNetworks rewrites the base URL before the
                // query string is added.
                if (FunNetworks.getDevBackendMarker().exists()) {
                    url = FunNetworks.devMarkerReplaceUrl(url);
                }
                // p takes the text after the last '/' of the grid URL prefix, or the whole prefix
                // if it has none. tZO is the raw offset in seconds without daylight saving, e.g.
                // 28800 for UTC+8.
                String queryParam = "?aId=" + appId +
                        "&u=" + URLEncoder.encode(userId)+
                        "&s=" + signature +
                        "&t=" + timestamp +
                        "&aV=" + URLEncoder.encode(Util.getVersionName(mainActivity)) +
                        "&lV=" + FunNetworks.LIBRARY_VERSION +
                        "&p=" + FunNetworks.getGridURLPrefix().substring(FunNetworks.getGridURLPrefix().lastIndexOf("/")+1) +
                        "&tZO=" + (TimeZone.getDefault().getRawOffset() / 1000) +
                        "&lC=" + Util.getO7LanguageCodeParam();
                // Optional fields are appended only when their key is present in the map.
                if (data.containsKey("accountId")) {
                    queryParam += "&acId=" + data.get("accountId");
                }
                if (data.containsKey("osVersion")) {
                    queryParam += "&oV=" + data.get("osVersion");
                }
                if (data.containsKey("deviceModel")) {
                    queryParam += "&dM=" + data.get("deviceModel");
                }
                url = FunNetworks.replaceApps2Maybe(url, mainActivity) + queryParam;
                Log.i(TAG, "O7 statistic url: " + url);
                Map<String, String> headers = new TreeMap<String, String>();
                headers.put("Content-Type", "application/json");
                String purchaseStatus = "";
                // Any state other than these three leaves pS as an empty string.
                switch (purchaseState) {
                    case PURCHASED:
                        purchaseStatus = "VALID";
                        break;
                    case ERROR:
                        purchaseStatus = "INVALID";
                        break;
                    case CANCELED:
                        purchaseStatus = "CANCELED";
                        break;
                }
                JSONObject jsonObject = new JSONObject();
                // A JSONException is only printed, so the body is sent with whatever fields were
                // added before it.
                try {
                    jsonObject.put("id", purchaseToken);
                    jsonObject.put("appId", appId);
                    jsonObject.put("productId", itemId);
                    jsonObject.put("timestamp", timestamp);
                    jsonObject.put("currency", currency);
                    jsonObject.put("price", price);
                    jsonObject.put("pS", purchaseStatus);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                JSONObject json;
                // Starting at -1 makes the loop run at least once. A reply of -1 or 503 leads to
                // another try, and an exception keeps the previous code. For example, 503 three
                // times ends with 503 returned and no event fired.
                responseCode = -1;
                int retryNum = 0;
                int maxRetries = 3;
                // retry while there is no response or the service is unavailable
                while ((responseCode == -1 || responseCode == 503) && retryNum < maxRetries) {
                    retryNum++;
                    Log.d(TAG, "statistic report try #" + retryNum);
                    try {
                        json = RESTClient.getJSONObject(
                                url, jsonObject.toString(), false,
                                FunNetworks.getUserAgent(), new StringBuilder(), false, headers);
                        Log.d(TAG, "O7 statistic report, json data " + json);
                        responseCode = json.getInt("responseCode");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                Log.d(TAG, "statistic report result: " + responseCode);
                // Only 200 and 400 count as a definite answer. BILLING_VERIFY_IAP_RESULT carries
                // true for 200 and false for 400, and the log event with the item id follows only
                // on 200.
                if (responseCode == 200 || responseCode == 400) {
                    // responseCode is reassigned in the loop, so the anonymous Runnable needs a
                    // final copy.
                    final int finalResponseCode = responseCode;
                    mainActivity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            eventBus.fireEvent(CommonEvents.BILLING_VERIFY_IAP_RESULT, finalResponseCode == 200);
                            if (finalResponseCode == 200) {
                                eventBus.fireEvent(CommonEvents.BILLING_VERIFY_IAP_RESULT_LOG_EVENT, itemId);
                            }
                        }
                    });
                }
            } else {
                // Missing keys skip the request entirely and report -1.
                responseCode = -1;
            }
        }
        return responseCode;
    }
}
