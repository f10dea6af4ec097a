/* Stand-in for the Facebook SDK's FacebookSdk: initialization state and app id. */
package com.facebook;

import android.content.Context;

public class FacebookSdk {

    private static volatile boolean initialized;
    private static volatile String applicationId;
    private static volatile boolean autoLogAppEventsEnabled;

    public static void setApplicationId(String id) {
        applicationId = id;
    }

    public static String getApplicationId() {
        return applicationId;
    }

    /**
     * Only sets the flag and ignores the context, unlike the SDK, which loads the app's manifest
     * settings.
     */
    public static void sdkInitialize(Context context) {
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void setAutoLogAppEventsEnabled(boolean enabled) {
        autoLogAppEventsEnabled = enabled;
    }

    public static boolean getAutoLogAppEventsEnabled() {
        return autoLogAppEventsEnabled;
    }
}
