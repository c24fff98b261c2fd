package com.ixtenix.talkingfriends.billing.impl;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.ixtenix.talkingfriends.billing.impl";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "cps";
    public static final int VERSION_CODE = 1;
    public static final String VERSION_NAME = "1.1";
}
