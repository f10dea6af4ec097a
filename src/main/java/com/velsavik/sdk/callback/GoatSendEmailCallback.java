/*
 * Callback for sending an email: a string on success, or an error.
 */
package com.velsavik.sdk.callback;

public interface GoatSendEmailCallback {

    void onSuccess(String data);

    void onFailure(int errorCode, String errorMessage);

}
