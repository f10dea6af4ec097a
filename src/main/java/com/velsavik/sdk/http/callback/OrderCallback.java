/*
 * Receives replies and errors and discards both, since both methods have empty bodies.
 */
package com.velsavik.sdk.http.callback;

import org.json.JSONObject;

public class OrderCallback implements InnerCallback {

    @Override
    public void onResponse(int method, JSONObject response) {

    }

    @Override
    public void onError(int method, String message) {

    }
}
