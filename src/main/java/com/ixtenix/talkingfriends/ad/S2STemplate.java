/*
 * Gives a templates directory as a new File on a fixed relative path, which is neither created nor
 * checked.
 */
package com.ixtenix.talkingfriends.ad;

import android.support.annotation.NonNull;

import java.io.File;

public class S2STemplate {

    private static final String TAG = S2STemplate.class.getName();

    @NonNull
    public static File getTemplatesDir() {
        return new File("foo");
    }
}
