/*
 * Sends the reply to an email request to the send-email listeners, passing only message. On
 * errCode 0 the message goes to success; otherwise it goes to error with that code. Network
 * failures use -1.
 */
package com.velsavik.sdk.http.callback;

import com.velsavik.sdk.internal.CallbackManager;

import org.json.JSONObject;

public class SendEmailCallback extends BaseCallback {

    @Override
    public void onResponse(int method, JSONObject response) {
        int errCode = response.optInt("errCode", -1);
        String message = response.optString("message", "");
        if (errCode == 0) {
            CallbackManager.getInstance().dispatchSendEmail(message);
        } else {
            CallbackManager.getInstance().dispatchSendEmailError(errCode, message);
        }
    }

    @Override
    public void onError(int method, String message) {
        CallbackManager.getInstance().dispatchSendEmailError(-1, message);
    }
}
