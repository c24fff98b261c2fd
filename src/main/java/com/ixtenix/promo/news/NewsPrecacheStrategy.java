package com.ixtenix.promo.news;

/**
 * Which creative images are downloaded before the news counts as ready, and which follow later.
 * Whatever is still missing when a page is shown is downloaded then.
 * <ul>
 * <li>NONE: nothing before ready.</li>
 * <li>ALL: every creative before ready.</li>
 * <li>ALL_ON_OPEN: nothing before ready, all of them when the news opens.</li>
 * <li>FIRST: the first creative before ready.</li>
 * <li>FIRST_THEN_ALL: the first before ready, then the rest in the background.</li>
 * <li>FIRST_THEN_OPEN: the first before ready, the rest when the news opens.</li>
 * </ul>
 */
public enum NewsPrecacheStrategy {
    /**
     * NewsPreparer falls back to FIRST_THEN_ALL when none is given; NONE and ALL_ON_OPEN count as
     * ready at once.
     */
    NONE, ALL, ALL_ON_OPEN, FIRST, FIRST_THEN_ALL, FIRST_THEN_OPEN
}
