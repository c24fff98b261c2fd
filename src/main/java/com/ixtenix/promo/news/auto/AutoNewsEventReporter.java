/*
 * Tags the shared news event reports with the news type "auto".
 */
package com.ixtenix.promo.news.auto;

import com.ixtenix.promo.news.NewsEventReporter;

public class AutoNewsEventReporter extends NewsEventReporter {

    @Override
    protected String getNewsType() {
        return "auto";
    }
}
