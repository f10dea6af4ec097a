/*
 * Handles replies keyed by request method code. Init replies save the server config, and password
 * change or reset replies go to the reset-password listeners. Any other method code is ignored,
 * and both methods are replaced wholesale by the subclasses here.
 */
package com.velsavik.sdk.http.callback;

import com.velsavik.sdk.http.HttpCommands;
import com.velsavik.sdk.internal.CallbackManager;
import com.velsavik.sdk.internal.GoatDataHelper;
import com.velsavik.sdk.internal.VelsaVikConfig;
import com.velsavik.sdk.utils.ToastUtils;

import org.json.JSONObject;

public class BaseCallback implements InnerCallback {

    @Override
    public void onResponse(int method, JSONObject response) {
        int errCode = response.optInt("errCode", -1);
        String message = response.optString("message", "");
        JSONObject data = response.optJSONObject("data");
        switch (method) {
            // 初始化
            case HttpCommands.HTTP_INIT:
                if (errCode == 0) {
                    GoatDataHelper.instance().saveInitConfig(data);
                }

                // Shown after every init reply, successful or not, while debug mode is on.
                if (VelsaVikConfig.getInstance().isDebug()) {
                    ToastUtils.toast("Currently for test environments.");
                }
                break;

            // 重置密码
            case HttpCommands.HTTP_CHANG_PASSWORD:
            case HttpCommands.HTTP_RESET_PASSWORD:
                if (errCode == 0) {
                    CallbackManager.getInstance().dispatchResetPassword(message);
                } else {
                    CallbackManager.getInstance().dispatchResetPasswordError(errCode, message);
                }
                break;
        }
    }

    @Override
    public void onError(int method, String message) {
        // A network failure on init reports nothing; only the two password requests surface an
        // error, with code -1.
        switch (method) {
            case HttpCommands.HTTP_CHANG_PASSWORD:
            case HttpCommands.HTTP_RESET_PASSWORD:
                CallbackManager.getInstance().dispatchResetPasswordError(-1, message);
                break;
        }
    }
}
