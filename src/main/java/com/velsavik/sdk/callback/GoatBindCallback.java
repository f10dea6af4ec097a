/*
 * Callback for a bind result: the user entity, or an error.
 */
package com.velsavik.sdk.callback;

import com.velsavik.sdk.entity.GoatUserEntity;

public interface GoatBindCallback {

    void onSuccess(GoatUserEntity userEntity);

    void onFailure(int errorCode, String errorMessage);

}
