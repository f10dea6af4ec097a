/*
 * Callback for a register result: the user entity, or an error.
 */
package com.velsavik.sdk.callback;

import com.velsavik.sdk.entity.GoatUserEntity;

public interface GoatRegisterCallback {

    void onSuccess(GoatUserEntity entity);

    void onFailure(int errorCode, String errorMessage);

}
