package com.ixtenix.talkingfriends;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
  public static final class permission {
    /**
     * Permission name built from the application id.
     */
    public static final String C2D_MESSAGE="com.ixtenix.talkingangelacolorsplash.jinke.permission.C2D_MESSAGE";
  }
}
