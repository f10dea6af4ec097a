/*
 * Callback for a password reset: a string on success, or an error.
 */
package com.velsavik.sdk.callback;

public interface GoatResetPasswordCallback {

    void onSuccess(String data);

    void onFailure(int errorCode, String errorMessage);

}
