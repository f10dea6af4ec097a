/*
 * Stores and reads the dispatcher class name in a private preferences file under one fixed key.
 * Reads give null until a name is saved.
 */
package com.velsavik.sdk.notification.google.utils;

import android.content.Context;

public class PushSPUtil {
    private static final String PUSH_DISPATHER_GOOGLE_FIREBASE_CLASS_KEY = "PUSH_DISPATHER_GOOGLE_FIREBASE_CLASS_KEY";
    public static final String efun_pull_notification = "efun.pullnotifition";

    public static String getDispatherClassName(Context context) {
        return context.getSharedPreferences(efun_pull_notification, Context.MODE_PRIVATE).getString(PUSH_DISPATHER_GOOGLE_FIREBASE_CLASS_KEY, null);
    }

    public static void saveDispatherClassName(Context context, String name) {
        // commit writes synchronously, so a read right after this call sees the new name.
        context.getSharedPreferences(efun_pull_notification, Context.MODE_PRIVATE).edit().putString(PUSH_DISPATHER_GOOGLE_FIREBASE_CLASS_KEY, name).commit();
    }


}
