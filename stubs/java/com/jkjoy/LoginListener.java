// Stand-in for the jkjoy user-center login callback (com.jkjoy.LoginListener).
package com.jkjoy;

public interface LoginListener {
    void onLoginSuccess(String status, String mobileNo, int gender, String openId, String userId);

    void onLogoutSuccess();
}
