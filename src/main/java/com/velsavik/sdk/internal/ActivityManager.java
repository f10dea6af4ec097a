/*
 * Eager singleton that answers getCurrentActivity by asking LifecycleCallback.INIT, so it holds no
 * activity itself.
 */
package com.velsavik.sdk.internal;

import android.app.Activity;

/**
 * 管理Activity
 */
public final class ActivityManager {
    private static ActivityManager sInstance = new ActivityManager();

    private ActivityManager() {
    }

    public static ActivityManager getInstance() {
        return sInstance;
    }

    public Activity getCurrentActivity() {
        return LifecycleCallback.INIT.getCurrentActivity();
    }
}
