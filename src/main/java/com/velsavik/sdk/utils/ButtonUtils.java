package com.velsavik.sdk.utils;

import android.os.SystemClock;

public class ButtonUtils {
    private static final long MIN_CLICK_INTERVAL = 500;

    /**
     * -1 means no click yet, so the first call is never fast.
     */
    private static long lastClickTime = -1;

    /**
     * True when called again less than 500 ms after the last accepted click; a fast click does not
     * move the last click time.
     */
    public static synchronized boolean isFastDoubleClick() {
        // elapsedRealtime does not jump when the wall clock is changed.
        long now = SystemClock.elapsedRealtime();
        if (lastClickTime >= 0 && now - lastClickTime < MIN_CLICK_INTERVAL) {
            return true;
        }
        lastClickTime = now;
        return false;
    }
}
