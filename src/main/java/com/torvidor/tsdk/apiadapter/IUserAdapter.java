/*
 * Account contract for a channel: login and logout act on an activity, getUserInfo returns the
 * current user, and setGameRoleInfo passes role data with an update type.
 */
package com.torvidor.tsdk.apiadapter;

import android.app.Activity;

import com.torvidor.tsdk.entity.GameRoleInfo;
import com.torvidor.tsdk.entity.UserInfo;

public interface IUserAdapter {
    void login(Activity activity);

    void logout(Activity activity);

    /**
     * 设置游戏角色信息：本接口仅用于进游戏后角色信息的传入
     *
     * @param activity
     * @param gameRole 游戏角色信息
     * @param updateType 角色信息更新时的类型
     */
    void setGameRoleInfo(Activity activity, GameRoleInfo gameRole, int updateType);

    UserInfo getUserInfo(Activity activity);
}
