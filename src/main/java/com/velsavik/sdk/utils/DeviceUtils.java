/*
 * Static read-only lookups of device identity and system info, each read directly from Android
 * settings, Build constants or the default locale on every call, with nothing cached.
 */
package com.velsavik.sdk.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.util.Locale;

public class DeviceUtils {

    public static String getAndroidId(Context context) {
        // Passes through whatever Settings.Secure returns, which is null when the setting is
        // absent.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * The language code of the device locale, e.g. "en", "ko", "zh".
     */
    public static String getSystemLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static String getSystemModel() {
        return Build.MODEL;
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }
}
