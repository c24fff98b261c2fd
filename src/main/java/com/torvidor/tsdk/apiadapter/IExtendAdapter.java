/*
 * Queries channel extension support by numeric code and invokes functions by code.
 */
package com.torvidor.tsdk.apiadapter;

import android.app.Activity;

public interface IExtendAdapter {
    boolean isFunctionSupported(int support);
    String callFunction(Activity activity,int code);
}
