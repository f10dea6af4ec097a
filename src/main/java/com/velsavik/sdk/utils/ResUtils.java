/*
 * Every lookup goes through one private helper that resolves a resource name and type to an id in
 * the app's own package. The typed getters differ only in the type string they pass and in what
 * they return when the id is 0.
 */
package com.velsavik.sdk.utils;

import android.content.Context;

/**
 * Looks resources up by name in the app's own package. A missing name gives 0 for ids, "" for a
 * string and null for a string array.
 */
public class ResUtils {

    /**
     * Resources.getIdentifier returns 0 when no resource of that name and type exists, and the
     * callers treat 0 as missing.
     */
    private static int getIdentifier(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static String getStringValue(Context context, String name) {
        int id = getIdentifier(context, name, "string");
        return id == 0 ? "" : context.getResources().getString(id);
    }

    public static String[] getStringArrayValue(Context context, String name) {
        int id = getIdentifier(context, name, "array");
        return id == 0 ? null : context.getResources().getStringArray(id);
    }

    public static int getId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    public static int getLayout(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    /**
     * Returns the raw id, 0 when missing, unlike getStringValue, which turns a miss into "".
     */
    public static int getStringId(Context context, String name) {
        return getIdentifier(context, name, "string");
    }

    public static int getStyle(Context context, String name) {
        return getIdentifier(context, name, "style");
    }

    public static int getDrawable(Context context, String name) {
        return getIdentifier(context, name, "drawable");
    }
}
