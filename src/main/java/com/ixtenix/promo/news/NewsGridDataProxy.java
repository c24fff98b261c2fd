package com.ixtenix.promo.news;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ixtenix.funnetworks.util.Logger;
import com.ixtenix.funnetworks.util.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Gives the news managers their configs out of the grid data. The grid stores its last response
 * in a data file; each manager's config is the object under its key there ("autoNews",
 * "manualNews"). The file is read on init (a grid from an earlier run) and again on every grid
 * ready, and the listeners hear about it on the UI thread.
 */
public class NewsGridDataProxy {

    private static final String TAG = "NewsGridDataProxy";

    /** The grid's stored response, GridManager.FILE_JSON_RESPONSE. */
    public static final String GRID_DATA_FILE = "jsonResponse";

    /** Told on the UI thread when the grid data was read again. */
    public interface OnGridDataListener {
        void onGridDataChanged();
    }

    private final List<OnGridDataListener> listeners = new ArrayList<OnGridDataListener>();
    private Context context;
    private GridDataEventReporter gridDataEventReporter;
    /**
     * Written by load on whichever thread calls onGridReady and read on others. Each getter reads
     * it once into a local, so the null check and the use see the same object.
     */
    private volatile JSONObject gridData;

    public void setContext(Context context) {
        this.context = context;
    }

    public void setGridDataEventReporter(GridDataEventReporter gridDataEventReporter) {
        this.gridDataEventReporter = gridDataEventReporter;
    }

    public void init() {
        load();
    }

    /** May come from any thread. */
    public void onGridReady() {
        // The data is read before the listeners are told, so they already see the new config.
        load();
        Runnable notify = new Runnable() {
            @Override
            public void run() {
                // Listeners are iterated over a copy, so one can add a listener while being told
                // without breaking the loop.
                for (OnGridDataListener listener : new ArrayList<OnGridDataListener>(listeners)) {
                    listener.onGridDataChanged();
                }
            }
        };
        // On the UI thread the listeners are told at once; from any other thread the call is
        // posted there.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            notify.run();
        } else {
            new Handler(Looper.getMainLooper()).post(notify);
        }
    }

    public void addListener(OnGridDataListener listener) {
        listeners.add(listener);
    }

    /** The config object under the key, or null when the grid has none. */
    public JSONObject getNewsConfig(String key) {
        JSONObject data = gridData;
        return data == null ? null : data.optJSONObject(key);
    }

    /** The grid's server timestamp ("gts"), or null. */
    public Long getGridTimestamp() {
        JSONObject data = gridData;
        // The has() check makes a missing "gts" give null instead of optLong's 0.
        return data == null || !data.has("gts") ? null : data.optLong("gts");
    }

    private void load() {
        // A missing file or context keeps the data read before and reports nothing.
        if (context == null || !Util.haveData(context, GRID_DATA_FILE)) {
            Logger.debug(TAG, "No grid data yet");
            return;
        }
        try {
            gridData = new JSONObject(Util.retrieveData(context, GRID_DATA_FILE));
            if (gridDataEventReporter != null) {
                gridDataEventReporter.onGridDataLoaded(getGridTimestamp());
            }
        } catch (Exception e) {
            Logger.debug(TAG, "Can't read grid data", e);
            if (gridDataEventReporter != null) {
                gridDataEventReporter.onGridDataError(e);
            }
        }
    }
}
