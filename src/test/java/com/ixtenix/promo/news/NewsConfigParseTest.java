/*
 * Parses news configuration JSON with the auto and manual parsers. The tests check which creatives
 * are kept, which defaults apply and when a config is rejected. Each test sets a creative data
 * parser on the parser before calling parseData. JSONObject accepts the single-quoted strings used
 * here.
 */
package com.ixtenix.promo.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ixtenix.promo.news.auto.AutoNewsCreativeDataParser;
import com.ixtenix.promo.news.auto.AutoNewsDataParser;
import com.ixtenix.promo.news.manual.ManualNewsCreativeData;
import com.ixtenix.promo.news.manual.ManualNewsCreativeDataParser;
import com.ixtenix.promo.news.manual.ManualNewsData;
import com.ixtenix.promo.news.manual.ManualNewsDataParser;
import com.ixtenix.promo.news.manual.ManualNewsPlacementPolicy;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NewsConfigParseTest {

    /** Creatives sit under the hidden key "", so the other settings take their defaults. */
    @Test
    public void creativesUnderHiddenKeyParseWithDefaults() throws Exception {
        AutoNewsDataParser parser = new AutoNewsDataParser();
        parser.setCreativeDataParser(new AutoNewsCreativeDataParser());
        NewsData data = parser.parseData(new JSONObject("{'':[{'id':'a','img':'http://h/a.png','btnTxt':'Play',"
                + "'ovPos':'bottom'},{'img':'no-id.png'},'not-an-object',{'id':'b','btn':'tom-green'},"
                + "{'id':'c','btn':'unknown','btnTxt':'Go'}]}"));

        assertEquals(2, data.getMaxConcurrentPrepare());
        assertEquals(NewsPrecacheStrategy.FIRST_THEN_ALL, data.getPrecacheStrategy());
        assertTrue(data.isSwipingEnabled());
        assertTrue(data.isShouldCloseOnClick());
        // Of the five array items three are kept; the item without "id" and the plain string are
        // dropped.
        assertEquals(3, data.getCreatives().size());
        NewsCreativeData a = (NewsCreativeData) data.getCreatives().get(0);
        assertEquals("http://h/a.png", a.getImageUrl());
        // A creative with no btn value gets LILA, and so does creative c with the unrecognised
        // "unknown".
        assertEquals(NewsButtonType.LILA, a.getButtonType());
        assertEquals(NewsCreativeData.OverlayImagePosition.BOTTOM, a.getOverlayImagePosition());
        assertEquals(NewsButtonType.TOM_GREEN, ((NewsCreativeData) data.getCreatives().get(1)).getButtonType());
        assertEquals(NewsButtonType.LILA, ((NewsCreativeData) data.getCreatives().get(2)).getButtonType());
        // the config written back parses again to the same creatives
        assertEquals(3, parser.parseData(data.toJson()).getCreatives().size());
    }

    @Test
    public void configWithoutCreativesIsRejectedAndReported() throws Exception {
        AutoNewsDataParser parser = new AutoNewsDataParser();
        parser.setCreativeDataParser(new AutoNewsCreativeDataParser());
        final List<Exception> errors = new ArrayList<Exception>();
        parser.addNewsDataParserCallback(new OnNewsDataParser() {
            @Override
            public void onNewsParseError(JSONObject dataJ, Exception e) {
                errors.add(e);
            }
        });

        // A config is rejected with null when no creatives come out of it. The "creatives" key is
        // not read, and a creative without id leaves none. Each rejection reaches the callback
        // once, hence two errors.
        assertNull(parser.parseData(new JSONObject("{'creatives':[{'id':'a'}]}")));
        assertNull(parser.parseData(new JSONObject("{'':[{'img':'x.png'}]}")));
        assertEquals(2, errors.size());
    }

    @Test
    public void manualConfigReadsPlacementsAndButtonImage() throws Exception {
        ManualNewsDataParser parser = new ManualNewsDataParser();
        parser.setCreativeDataParser(new ManualNewsCreativeDataParser());
        // A single object instead of an array is accepted as the one creative.
        ManualNewsData data = (ManualNewsData) parser.parseData(new JSONObject(
                "{'':{'id':'m','btnImg':'http://h/b.png'},'placements':['default','shop','pause']}"));

        // Listing "default" among the ids yields every ManualNewsPlacementPolicy value, while the
        // placement ids keep only "shop" and "pause", in order.
        assertEquals(EnumSet.allOf(ManualNewsPlacementPolicy.class), data.getPlacementPolicy());
        assertEquals(Arrays.asList("shop", "pause"), data.getPlacementIds());
        assertEquals("http://h/b.png", ((ManualNewsCreativeData) data.getCreatives().get(0)).getButtonImageUrl());
        ManualNewsData noPlacements = (ManualNewsData) parser.parseData(new JSONObject("{'':[{'id':'m'}]}"));
        // Without a placements key the policy is null rather than an empty set.
        assertNull(noPlacements.getPlacementPolicy());
    }
}
