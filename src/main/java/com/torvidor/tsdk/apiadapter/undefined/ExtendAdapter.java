/*
 * Declines every extension: isFunctionSupported answers false for any code, and callFunction
 * returns null whatever code is given.
 */
package com.torvidor.tsdk.apiadapter.undefined;

import android.app.Activity;

import com.torvidor.tsdk.Extend;
import com.torvidor.tsdk.apiadapter.IExtendAdapter;
import com.torvidor.utils.TSdkLogUtils;

public class ExtendAdapter implements IExtendAdapter {

    @Override
    public boolean isFunctionSupported(int code) {
        switch (code){
            // The splash code only adds a log line before the same false answer.
            case Extend.SupportedSplash:
                TSdkLogUtils.d("SupportedSplash-----" +false);
                return false;
            default:
                return false;
        }
    }

    @Override
    public String callFunction(Activity activity, int code) {
        return null;
    }
}
