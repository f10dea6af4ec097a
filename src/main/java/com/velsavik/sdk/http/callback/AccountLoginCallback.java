/*
 * Finishes email, visitor and token-refresh logins. The base class runs first, verifying purchases
 * stored locally or logging a failure event. Then the user is saved, the login type is stored by
 * request kind, and listeners get either the user or an error. A rejected token refresh is handled
 * apart: the token is dropped and a visitor logs in again with a fresh callback, so its listeners
 * hear from that second request instead.
 */
package com.velsavik.sdk.http.callback;

import com.velsavik.sdk.entity.GoatUserEntity;
import com.velsavik.sdk.http.HttpCommands;
import com.velsavik.sdk.http.HttpManager;
import com.velsavik.sdk.internal.CallbackManager;
import com.velsavik.sdk.internal.GoatAdjustHelper;
import com.velsavik.sdk.internal.GoatDataHelper;
import com.velsavik.sdk.internal.GoatInternal;
import com.velsavik.sdk.internal.TrackEventManager;
import com.velsavik.sdk.utils.LogUtils;

import org.json.JSONObject;

public class AccountLoginCallback extends BaseLoginCallback implements InnerCallback {

    @Override
    public void onResponse(int method, JSONObject response) {
        super.onResponse(method, response);
        int errCode = response.optInt("errCode", -1);
        String message = response.optString("message", "");
        JSONObject data = response.optJSONObject("data");
        GoatUserEntity userEntity = GoatDataHelper.instance().saveUserInfo(data);

        // 3: 游客登录
        if (errCode == 0 && method == HttpCommands.HTTP_VISITOR_LOGIN) {
            TrackEventManager.getInstance().trackEventRegistration(GoatInternal.instance().getContext());
        }

        // 按登录方式存储登录类型（2: 邮箱登录，3: 游客登录）
        if (method == HttpCommands.HTTP_LOGIN) {
            GoatDataHelper.instance().saveLocalLoginType("email");
        } else if (method == HttpCommands.HTTP_VISITOR_LOGIN) {
            GoatDataHelper.instance().saveLocalLoginType("visitor");
        }

        // token自动登录失败时清除token，游客重新登录，否则通知游戏方
        if (method == HttpCommands.HTTP_TOKEN_REFRESH
                && errCode != 0 && errCode != -1) {
            LogUtils.e("removeToken");
            GoatDataHelper.instance().removeToken();
            if ("visitor".equalsIgnoreCase(GoatDataHelper.instance().getUserType())) {
                HttpManager.visitorLogin(new AccountLoginCallback());
            } else {
                CallbackManager.getInstance().dispatchLoginError(errCode, message);
            }
            return;
        }

        if (errCode == 0 && userEntity != null) {
            GoatAdjustHelper.instance().addSessionParameterUserId();
            CallbackManager.getInstance().dispatchLogin(userEntity);
        } else {
            CallbackManager.getInstance().dispatchLoginError(errCode, message);
        }
    }

    @Override
    public void onError(int method, String message) {
        super.onError(method, message);
        CallbackManager.getInstance().dispatchLoginError(-1, message);
    }
}
