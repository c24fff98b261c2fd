package com.ixtenix.engine.exceptions;

import android.content.Context;
import android.os.Build;

import com.ixtenix.funnetworks.util.Util;

/**
 * The body of an error report: the trace lines with the app and device they came from, and the
 * time of the report (also sent, with the signature, in the query string).
 */
public class ErrorObject {

    public final long ts;
    public final String appId;
    public final String appVersion;
    public final String device;
    public final String osVersion;
    public final String[] stackTrace;

    public ErrorObject(Context context, String[] stackTrace) {
        // Milliseconds since the epoch, taken when this object is built.
        this.ts = System.currentTimeMillis();
        this.appId = context.getPackageName();
        this.appVersion = Util.getVersionName(context);
        // Manufacturer and model joined by one space.
        this.device = Build.MANUFACTURER + " " + Build.MODEL;
        this.osVersion = Build.VERSION.RELEASE;
        this.stackTrace = stackTrace;
    }
}
