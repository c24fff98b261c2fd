/*
 * Supplies plain NewsData to the shared news parser; the auto config adds no fields.
 */
package com.ixtenix.promo.news.auto;

import com.ixtenix.promo.news.NewsData;
import com.ixtenix.promo.news.NewsDataParser;

public class AutoNewsDataParser extends NewsDataParser {

    @Override
    protected NewsData createNewsData() {
        return new NewsData();
    }
}
