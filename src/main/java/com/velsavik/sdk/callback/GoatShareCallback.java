/*
 * Callback for a share result: a string on success, or an error.
 */
package com.velsavik.sdk.callback;

public interface GoatShareCallback {

    void onSuccess(String data);

    void onFailure(int errorCode, String errorMessage);

}
