/*
 * Callback with two outcomes, granted or denied, carrying no data.
 */
package com.velsavik.sdk.callback;

public interface GoatPermissionCallback {
    void onGranted();

    void onDenied();
}
