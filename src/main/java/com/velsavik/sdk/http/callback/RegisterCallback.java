/*
 * Passes a registration reply to the register listeners. saveUserInfo runs on every reply before
 * errCode is checked, and success needs both errCode 0 and a user from it. Unlike the email bind
 * callback, no login type or analytics event is recorded, and network failures reach listeners
 * with code -1.
 */
package com.velsavik.sdk.http.callback;

import com.velsavik.sdk.entity.GoatUserEntity;
import com.velsavik.sdk.internal.CallbackManager;
import com.velsavik.sdk.internal.GoatDataHelper;

import org.json.JSONObject;

public class RegisterCallback extends BaseCallback {

    @Override
    public void onResponse(int method, JSONObject response) {
        int errCode = response.optInt("errCode", -1);
        String message = response.optString("message", "");
        JSONObject data = response.optJSONObject("data");
        GoatUserEntity userEntity = GoatDataHelper.instance().saveUserInfo(data);
        if (errCode == 0 && userEntity != null) {
            CallbackManager.getInstance().dispatchRegister(userEntity);
        } else {
            CallbackManager.getInstance().dispatchRegisterError(errCode, message);
        }
    }

    @Override
    public void onError(int method, String message) {
        CallbackManager.getInstance().dispatchRegisterError(-1, message);
    }
}
