/*
 * Operations the engine calls on a social network backend, implemented by Facebook.
 */
package com.ixtenix.engine.social;

public interface SocialInterface {
    void init();
    boolean isLoggedIn();

    void logIn();

    void logOut();

    String getUser();
    
    void getAppUsingFriends();
    
    void inviteFriends(String message, String to);

    void showLikeDialog();
}
