/*
 * Routes login to an immediate success callback when a user already holds a UID, else to
 * TorvidorSdk with the variant picked by the "single" config value. Logout goes to TorvidorSdk;
 * getUserInfo returns null and setGameRoleInfo does nothing.
 */
package com.torvidor.tsdk.apiadapter.undefined;

import android.app.Activity;
import android.text.TextUtils;

import com.torvidor.tcsdk.TorvidorSdk;
import com.torvidor.tsdk.TSdk;
import com.torvidor.tsdk.User;
import com.torvidor.tsdk.apiadapter.IUserAdapter;
import com.torvidor.tsdk.config.TSdkConfig;
import com.torvidor.tsdk.entity.GameRoleInfo;
import com.torvidor.tsdk.entity.UserInfo;
import com.torvidor.tsdk.notifier.LoginNotifier;
import com.torvidor.utils.TSdkLogUtils;

public class UserAdapter implements IUserAdapter {

    @Override
    public void login(Activity activity) {
        LoginNotifier loginNotifier = TSdk.getInstance().getLoginNotifier();
        UserInfo userInfo = User.getInstance().getUserInfo(activity);
        String single = TSdkConfig.getInstance().get("single");
        // A null user, or a null or empty UID, means no session yet and starts a TorvidorSdk
        // login.
        if(userInfo != null && !TextUtils.isEmpty(userInfo.getUID())){
            // With no notifier, the known user goes unreported.
            if(loginNotifier != null){
                loginNotifier.onSuccess(userInfo);
            }
        }else{
            // Only the exact string "1" selects singleLogin; a missing key or any other value uses
            // login.
            if("1".equals(single)){
                //单机登录
                TSdkLogUtils.d("单机登录");
                TorvidorSdk.singleLogin(activity,"");

            }else{
                //网游登录
                TSdkLogUtils.d("网游登录");
                TorvidorSdk.login(activity,"");
            }
        }
    }

    @Override
    public void logout(Activity activity) {
        TorvidorSdk.logout(activity,"");
    }

    @Override
    public UserInfo getUserInfo(Activity activity) {
        return null;
    }

    @Override
    public void setGameRoleInfo(Activity activity, GameRoleInfo gameRole,int updateType) {
    }
}
