/*
 * Wraps the shared Logger. The tag is rebuilt on every call as "O7Ads_" plus the name plus the
 * current suffix, so a suffix set later applies to all following lines.
 */
package com.ixtenix.ads.utils.logging;

import com.ixtenix.funnetworks.util.Logger;

/**
 * The ads library's log, under one tag (plus an optional suffix, e.g. "-13plus").
 */
public class O7AdsLogger {

    private final String mTag;
    private String mTagSuffix = "";

    /**
     * Package-private: instances are made by O7AdsLoggerFactory.
     */
    O7AdsLogger(String tag) {
        mTag = tag;
    }

    public void setTagSuffix(String suffix) {
        mTagSuffix = suffix == null ? "" : suffix;
    }

    private String tag() {
        return "O7Ads_" + mTag + mTagSuffix;
    }

    public void debug(String message) {
        Logger.debug(tag(), message);
    }

    public void warning(String message) {
        Logger.warning(tag(), message);
    }

    public void error(String message) {
        Logger.error(tag(), message);
    }

    /**
     * The extra tag goes after a slash. For example, a logger named Foo with tag load logs under
     * "O7Ads_Foo/load".
     */
    public void error(String tag, String message) {
        Logger.error(tag() + "/" + tag, message);
    }

    public void error(String tag, String message, Throwable t) {
        Logger.error(tag() + "/" + tag, message, t);
    }
}
