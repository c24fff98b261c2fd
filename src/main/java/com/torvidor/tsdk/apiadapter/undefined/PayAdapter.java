package com.torvidor.tsdk.apiadapter.undefined;

import android.app.Activity;

import com.torvidor.tcsdk.TorvidorSdk;
import com.torvidor.tsdk.apiadapter.IPayAdapter;
import com.torvidor.tsdk.entity.GameRoleInfo;
import com.torvidor.tsdk.entity.OrderInfo;
import com.torvidor.tsdk.entity.UserInfo;
import com.torvidor.utils.SampleRequest;

public class PayAdapter implements IPayAdapter {

    /**
     * Left empty, so callers of the deprecated charge get no payment; use pay instead.
     */
    @Override
    public void charge(Activity activity, OrderInfo orderInfo, GameRoleInfo gameRoleInfo) {
    }

    /**
     * 从渠道或服务器中获取支付参数，对于不支持用户直接在game点击支付的渠道建议该返回null
     */
    @Override
    public String getPayParams(){
        return null;
    }

    @Override
    public void pay(Activity activity, OrderInfo orderInfo, GameRoleInfo gameRoleInfo, UserInfo userInfo) {
        // Each object is serialized to JSON with Gson before crossing into TorvidorSdk; null
        // arguments are passed on as Gson's output for null.
        String orderInfoJson = SampleRequest.gson.toJson(orderInfo);
        String gameRoleInfoJson = SampleRequest.gson.toJson(gameRoleInfo);
        String userInfoJson = SampleRequest.gson.toJson(userInfo);
        TorvidorSdk.pay(activity,orderInfoJson,gameRoleInfoJson,userInfoJson);
    }
}
