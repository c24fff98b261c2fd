/*
 * Payment contract for a channel: pay receives the order, game role and user for the current
 * activity, and getPayParams supplies channel payment parameters as text.
 */
package com.torvidor.tsdk.apiadapter;

import android.app.Activity;

import com.torvidor.tsdk.entity.GameRoleInfo;
import com.torvidor.tsdk.entity.OrderInfo;
import com.torvidor.tsdk.entity.UserInfo;

public interface IPayAdapter {
    /**
     * 发起支付
     *
     * @param activity
     * @param orderInfo
     * @param gameRoleInfo
     */
    @Deprecated
    void charge(Activity activity, OrderInfo orderInfo, GameRoleInfo gameRoleInfo);

    void pay(Activity activity, OrderInfo orderInfo, GameRoleInfo gameRoleInfo, UserInfo userInfo);

    String getPayParams();
}
