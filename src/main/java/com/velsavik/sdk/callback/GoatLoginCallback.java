/*
 * Callback for a login result: the user entity, or an error.
 */
package com.velsavik.sdk.callback;

import com.velsavik.sdk.entity.GoatUserEntity;

public interface GoatLoginCallback {

    void onSuccess(GoatUserEntity data);

    void onFailure(int errorCode, String errorMessage);

}
