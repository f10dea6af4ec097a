/*
 * Accepts replies and errors and ignores both, since both methods have empty bodies.
 */
package com.velsavik.sdk.http.callback;

import org.json.JSONObject;

public class VerifyCallback implements InnerCallback {

    @Override
    public void onResponse(int method, JSONObject response) {

    }

    @Override
    public void onError(int method, String message) {

    }
}
