/*
 * Callback delivering a list of uid strings, or an error code and message.
 */
package com.velsavik.sdk.callback;

import java.util.List;

public interface GoatInviteCallback {

    void onSuccess(List<String> uids);

    void onFailure(int errorCode, String errorMessage);

}
