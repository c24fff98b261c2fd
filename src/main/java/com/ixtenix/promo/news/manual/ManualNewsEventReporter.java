/*
 * Tags the shared news event reports with the news type "manual".
 */
package com.ixtenix.promo.news.manual;

import com.ixtenix.promo.news.NewsEventReporter;

public class ManualNewsEventReporter extends NewsEventReporter {

    @Override
    protected String getNewsType() {
        return "manual";
    }
}
