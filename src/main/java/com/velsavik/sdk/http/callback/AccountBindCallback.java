/*
 * Turns the server's reply to an email account bind into calls on the bind listeners held by
 * CallbackManager. A reply counts as success only when errCode is 0 and saveUserInfo returns a
 * user built from data. On success the login type is stored as email and an analytics event is
 * sent; every other reply, and every network error, takes the bind error path.
 */
package com.velsavik.sdk.http.callback;

import com.velsavik.sdk.entity.GoatUserEntity;
import com.velsavik.sdk.internal.CallbackManager;
import com.velsavik.sdk.internal.GoatAdjustHelper;
import com.velsavik.sdk.internal.GoatDataHelper;
import com.velsavik.sdk.internal.GoatInternal;

import org.json.JSONObject;

public class AccountBindCallback extends BaseCallback {

    @Override
    public void onResponse(int method, JSONObject response) {
        int errCode = response.optInt("errCode", -1);
        String message = response.optString("message", "");
        JSONObject data = response.optJSONObject("data");
        GoatUserEntity userEntity = GoatDataHelper.instance().saveUserInfo(data);
        // Listeners run before the login type becomes email, so code inside onSuccess still sees
        // the previous type.
        if (errCode == 0 && userEntity != null) {
            CallbackManager.getInstance().dispatchBind(userEntity);
            GoatDataHelper.instance().saveLocalLoginType("email");
            GoatAdjustHelper.instance().adjustEventTracking(GoatInternal.instance().getContext(), "sdk_bind_email");
        } else {
            // A reply with no errCode arrives here as -1, the same code onError uses.
            CallbackManager.getInstance().dispatchBindError(errCode, message);
        }
    }

    @Override
    public void onError(int method, String message) {
        CallbackManager.getInstance().dispatchBindError(-1, message);
    }
}
