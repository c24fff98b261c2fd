/*
 * Makes the shared creative parser build plain NewsCreativeData, since auto creatives have no
 * extra fields.
 */
package com.ixtenix.promo.news.auto;

import com.ixtenix.promo.news.NewsCreativeData;
import com.ixtenix.promo.news.NewsCreativeDataParser;

public class AutoNewsCreativeDataParser extends NewsCreativeDataParser {

    @Override
    protected NewsCreativeData createCreativeData() {
        return new NewsCreativeData();
    }
}
