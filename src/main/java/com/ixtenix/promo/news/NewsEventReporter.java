/*
 * Each public method turns one news action into an action name and passes it to log. log builds
 * the event id from getNewsType, takes the creative id from the handler and the grid timestamp
 * from the proxy, and adds a BigQuery event. The setters must be called first for events to reach
 * BigQuery. Without a tracker or context, events only go to the debug log.
 */
package com.ixtenix.promo.news;

import android.content.Context;

import com.ixtenix.funnetworks.analytics.bigquery.BigQueryEvent;
import com.ixtenix.funnetworks.analytics.bigquery.BigQueryTracker;
import com.ixtenix.funnetworks.util.Logger;

import org.json.JSONObject;

/**
 * Logs what the user does with a news to BigQuery: open, close, page shown, tap, image failures
 * and configs that don't parse. p1 is the creative id, p3 the grid timestamp the config came
 * with, p5 the placement (manual news on a placement).
 */
public abstract class NewsEventReporter implements OnNewsDataParser {

    private static final String TAG = "NewsEventReporter";

    private Context context;
    private NewsGridDataProxy newsGridDataProxy;
    private BigQueryTracker bigQueryTracker;

    /** "auto" or "manual": starts every event id. */
    protected abstract String getNewsType();

    public void setContext(Context context) {
        this.context = context;
    }

    public void setNewsGridDataProxy(NewsGridDataProxy newsGridDataProxy) {
        this.newsGridDataProxy = newsGridDataProxy;
    }

    public void setBigQueryTracker(BigQueryTracker bigQueryTracker) {
        this.bigQueryTracker = bigQueryTracker;
    }

    public void opened(NewsContext newsContext, String placement) {
        log("open", null, null, placement);
    }

    public void closed(NewsContext newsContext, String placement) {
        log("close", null, null, placement);
    }

    public void shown(NewsContext newsContext, NewsCreativeHandler handler, String placement) {
        log("impression", handler, null, placement);
    }

    public void clicked(NewsContext newsContext, NewsCreativeHandler handler, String placement) {
        log("click", handler, null, placement);
    }

    public void textureLoadFailed(NewsContext newsContext, NewsCreativeHandler handler, boolean overlay, String placement) {
        // p2 tells which image failed: "overlay" or "background".
        log("texture-failed", handler, overlay ? "overlay" : "background", placement);
    }

    @Override
    public void onNewsParseError(JSONObject dataJ, Exception e) {
        // A parse error has no creative or placement; p2 is the exception's text, or "null" when e
        // is null, as String.valueOf gives.
        log("parse-error", null, String.valueOf(e), null);
    }

    private void log(String action, NewsCreativeHandler handler, String p2, String placement) {
        // For example, getNewsType "auto" with action "click" gives "auto-news-click".
        String eventId = getNewsType() + "-news-" + action;
        String creativeId = handler == null ? null : handler.getNewsCreativeData().getId();
        Logger.debug(TAG, eventId + " " + creativeId + " " + p2 + " " + placement);
        // The debug line is written before this check, so events are logged locally even when
        // BigQuery is not set up.
        if (bigQueryTracker == null || context == null) {
            return;
        }
        try {
            // Uses the same group as GridDataEventReporter, so news and grid events land together;
            // with no proxy set, p3 stays null.
            bigQueryTracker.addEvent(new BigQueryEvent.Builder(GridDataEventReporter.GROUP_ID, eventId)
                    .setP1(creativeId).setP2(p2)
                    .setP3(newsGridDataProxy == null ? null : newsGridDataProxy.getGridTimestamp())
                    .setP5(placement).build(context));
        } catch (RuntimeException e) {
            // A RuntimeException while building or adding the event is caught here and logged
            // instead of reaching the news code that reported it.
            Logger.debug(TAG, "Can't log " + eventId, e);
        }
    }
}
