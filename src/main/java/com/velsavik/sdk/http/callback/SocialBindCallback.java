/*
 * Reports a social-account bind reply to the bind listeners; success needs errCode 0 and a user
 * built by saveUserInfo. It shares the email bind callback's success and error dispatch but stores
 * no login type and sends no analytics event. Network failures arrive as code -1.
 */
package com.velsavik.sdk.http.callback;

import com.velsavik.sdk.entity.GoatUserEntity;
import com.velsavik.sdk.internal.CallbackManager;
import com.velsavik.sdk.internal.GoatDataHelper;

import org.json.JSONObject;

public class SocialBindCallback implements InnerCallback {

    @Override
    public void onResponse(int method, JSONObject response) {
        int errCode = response.optInt("errCode", -1);
        String message = response.optString("message", "");
        JSONObject data = response.optJSONObject("data");
        GoatUserEntity userEntity = GoatDataHelper.instance().saveUserInfo(data);
        if (errCode == 0 && userEntity != null) {
            CallbackManager.getInstance().dispatchBind(userEntity);
        } else {
            CallbackManager.getInstance().dispatchBindError(errCode, message);
        }
    }

    @Override
    public void onError(int method, String message) {
        CallbackManager.getInstance().dispatchBindError(-1, message);
    }
}
