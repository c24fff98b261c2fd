package com.ixtenix.promo.news;

/**
 * The play button's look on a news page; one value per button drawable, or no button.
 */
public enum NewsButtonType {
    SKY, BLUE, BLUE_WHITE, BLUE_GRADIENT, BLUE_RED, DEEP_BLUE, DARK_BLUE, NAVY_BLUE,
    PINK, PINK_WHITE, LILA, VIOLET, VIOLET_WHITE, RED, LIGHT_RED, BORDEAUX, WINE,
    YELLOW, GOLD, WHITE, WHITE_RED, WHITE_BLACK, GREY, ORANGE, GREEN, TOM_GREEN, BLACK,
    NO_BUTTON;

    /**
     * "tom-green", "tom_green" and "TOM_GREEN" all give TOM_GREEN. No type gives NO_BUTTON; a
     * type this build doesn't know gives LILA, the page's default look.
     */
    public static NewsButtonType parse(String typeS) {
        // A blank type such as " " is not caught here: it trims to "", valueOf rejects it and the
        // result is LILA.
        if (typeS == null || typeS.isEmpty()) {
            return NO_BUTTON;
        }
        try {
            // Locale.US keeps the upper-casing independent of the device language.
            return valueOf(typeS.trim().replace('-', '_').toUpperCase(java.util.Locale.US));
        } catch (IllegalArgumentException e) {
            return LILA;
        }
    }
}
