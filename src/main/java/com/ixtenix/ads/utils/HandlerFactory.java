/*
 * Builds Handlers bound to the main looper, so anything posted to them runs on the UI thread.
 */
package com.ixtenix.ads.utils;

import android.os.Handler;
import android.os.Looper;

public final class HandlerFactory {

    private HandlerFactory() {
    }

    public static Handler createUiHandler() {
        return new Handler(Looper.getMainLooper());
    }
}
