/*
 * Callback receiving a JSON object on success, or an error code and message.
 */
package com.velsavik.sdk.callback;

import org.json.JSONObject;

public interface GoatRedDotCallback {

    void onSuccess(JSONObject redDot);

    void onFailure(int errorCode, String errorMessage);

}
