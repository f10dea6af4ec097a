/*
 * Completes a social login without BaseLoginCallback, so purchases stored locally are not verified
 * and no login success or failure event is logged here. A reply with errCode 0 and a user from
 * saveUserInfo first sets the user id session parameter, then reaches the login listeners.
 * Anything else, including a network failure sent as -1, goes to the login error path.
 */
package com.velsavik.sdk.http.callback;

import com.velsavik.sdk.entity.GoatUserEntity;
import com.velsavik.sdk.internal.CallbackManager;
import com.velsavik.sdk.internal.GoatAdjustHelper;
import com.velsavik.sdk.internal.GoatDataHelper;

import org.json.JSONObject;

public class SocialLoginCallback implements InnerCallback {

    @Override
    public void onResponse(int method, JSONObject response) {
        int errCode = response.optInt("errCode", -1);
        String message = response.optString("message", "");
        JSONObject data = response.optJSONObject("data");
        GoatUserEntity userEntity = GoatDataHelper.instance().saveUserInfo(data);
        if (errCode == 0 && userEntity != null) {
            GoatAdjustHelper.instance().addSessionParameterUserId();
            CallbackManager.getInstance().dispatchLogin(userEntity);
        } else {
            CallbackManager.getInstance().dispatchLoginError(errCode, message);
        }
    }

    @Override
    public void onError(int method, String message) {
        CallbackManager.getInstance().dispatchLoginError(-1, message);
    }
}
