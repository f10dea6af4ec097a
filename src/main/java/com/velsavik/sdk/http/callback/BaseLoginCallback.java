/*
 * Common first step for login replies. On errCode 0 it asks GooglePayHelper to verify purchases
 * stored locally and logs a login-success event; otherwise it logs a login-failure event. A reply
 * without errCode counts as -1 and is logged as a failure. onError does nothing, so subclasses
 * report errors themselves.
 */
package com.velsavik.sdk.http.callback;

import com.velsavik.sdk.internal.GoatAdjustHelper;
import com.velsavik.sdk.internal.GoatInternal;
import com.velsavik.sdk.pay.GooglePayHelper;

import org.json.JSONObject;

public abstract class BaseLoginCallback implements InnerCallback {

    @Override
    public void onResponse(int method, JSONObject response) {
        int errCode = response.optInt("errCode", -1);
        if (errCode == 0) {
            //登录成功后验证本地已经支付但未验证的订单
            GooglePayHelper.getInstance().verifyLocalPurchase();
            GoatAdjustHelper.instance().adjustEventTracking(GoatInternal.instance().getContext(), "sdk_login_success");
        } else {
            GoatAdjustHelper.instance().adjustEventTracking(GoatInternal.instance().getContext(), "sdk_login_failure");
        }
    }

    @Override
    public void onError(int method, String message) {

    }
}
