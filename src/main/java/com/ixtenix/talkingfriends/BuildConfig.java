package com.ixtenix.talkingfriends;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.ixtenix.talkingangelacolorsplash.jinke";
  public static final String BUILD_TYPE = "rc";
  public static final String FLAVOR = "cpsJinkeadUReleaseArmeabi";
  public static final int VERSION_CODE = 1200;
  public static final String VERSION_NAME = "1.2.0.0";
  public static final boolean RC = true;
  public static final String STORE_GROUP = "chinageneral";
  public static final String freePro = "jinkead";
  public static final String vendor = "cps={dimension=vendor, versionCodeFactor=10, exportgroup=chinageneral, idExtension=.jinke}";
  public static final String FLAVOR_freePro = "jinkead";
  public static final String FLAVOR_unity = "uRelease";
  public static final String FLAVOR_vendor = "cps";
  public static final String FLAVOR_architecture = "armeabi";
}
