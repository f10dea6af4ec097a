/*
 * Contract for request handlers: a method code plus the parsed reply, or an error message.
 */
package com.velsavik.sdk.http.callback;

import org.json.JSONObject;

public interface InnerCallback {

    void onResponse(int method, JSONObject response);

    void onError(int method, String message);
}
