/*
 * Callback receiving a JSON array on success, or an error code and message.
 */
package com.velsavik.sdk.callback;

import org.json.JSONArray;

public interface GoatAnnounceCallback {

    void onSuccess(JSONArray response);

    void onFailure(int errorCode, String errorMessage);
}
