/*
 * Defines negative int event ids that are shared across engine parts and fired through the
 * EventBus. They are grouped into activity lifecycle, news and grid, newsletter, push and age
 * gate, billing, social and game sign-in, add-ons, wardrobe and notification messages. All listed
 * values are distinct, so each id names exactly one event. Numbering follows groups rather than
 * declaration order.
 */
package com.ixtenix.talkingfriends.event;

public interface CommonEvents {

    /**
     * Declared without modifiers, but as an interface field it is public, static and final like
     * the rest.
     */
    int VCA_BALANCE_CHANGED = -400;

    // Some common events used across different engine parts are defined in this interface

    /**
     * Events for recording
     */
    public static final int RECORDER_NEW_RECORDED_FRAME = -100;

    // Main activity events. Used to transport the activity's callbacks
    public static final int MAIN_ACTIVITY_ON_RESUME = -1;
    public static final int MAIN_ACTIVITY_ON_PAUSE = -2;
    public static final int MAIN_ACTIVITY_ON_START = -3;
    public static final int MAIN_ACTIVITY_ON_STOP = -4;
    public static final int MAIN_ACTIVITY_ON_CREATE = -5;
    public static final int MAIN_ACTIVITY_ON_DESTROY = -6;
    public static final int MAIN_ACTIVITY_ON_PAUSE_UNDER_SOFT_PAUSE = -7;
    public static final int MAIN_ACTIVITY_ON_ACTIVITY_RESULT_BEFORE_RESUME = -8;
    public static final int MAIN_ACTIVITY_ON_ACTIVITY_RESULT_AFTER_RESUME = -9;

    public static final int RETURNED_FROM_PREFERENCES = -11;
    /**
     * -10 is declared after -11. Because ids are not kept in declaration order, check for clashes
     * by value when adding one.
     */
    public static final int MAIN_ACTIVITY_ON_BACK_PRESSED = -10;
    public static final int MAIN_ACTIVITY_ON_RESTART = -12;
    public static final int MAIN_ACTIVITY_ON_NEW_INTENT = -13;

    public static final int NEW_SESSION = -22;
    public static final int NEWS_READY = -23;
    public static final int NEWS_PENDING = -24;
    public static final int MANUAL_NEWS_BUTTON_READY = -26;

    /**
     * Its value lies between NEWS_PENDING and MANUAL_NEWS_BUTTON_READY, though it is declared
     * apart from them.
     */
    public static final int FRESH_GRID_DOWNLOAD = -25;

    public static final int NEWSLETTER_SUBSCRIPTION_PENDING = -151;
    public static final int NEWSLETTER_SUBSCRIPTION = -152;
    public static final int PUSH_REGISTRATION = -150;

    public static final int AGE_GATE_RESULT = -154;


    // billing events
    public static final int BILLING_BECOMES_AVAILABLE = -200;
    public static final int BILLING_PURCHASE_RESPONSE = -201;
    public static final int BILLING_PURCHASE_STATE_CHANGE = -202;
    /**
     * The China statistic report fires this with a boolean that is true for a 200 reply and false
     * for 400.
     */
    public static final int BILLING_VERIFY_IAP_RESULT = -203;
    /**
     * Fired only after a 200 reply, carrying the purchased item id.
     */
    public static final int BILLING_VERIFY_IAP_RESULT_LOG_EVENT = -204;
    public static final int BILLING_RECEIPT_DATA = -205;
    public static final int FACEBOOK_SESSION_STATE_CHANGED = -700;

    public static final int GAME_SIGN_IN_FAILED = -500;
    public static final int GAME_SIGN_IN_SUCCEEDED = -501;
    public static final int ADDONS_ADDED = -300;
    public static final int ADDONS_REMOVED = -301;
    public static final int ADDONS_CHANGED = -302;
    public static final int WARDROBE_BUY_GC_STATE_UPDATE_ITEMS = -600;


    public static final int NOTIFY_MESSAGE_DESTROYED = -800;
    public static final int NOTIFY_MESSAGE_SHOWN = -801;
}
