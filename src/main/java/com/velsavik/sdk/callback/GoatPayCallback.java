/*
 * Callback for a pay result: a string on success, or an error.
 */
package com.velsavik.sdk.callback;

public interface GoatPayCallback {

    void onSuccess(String data);

    void onFailure(int errorCode, String errorMessage);

}
