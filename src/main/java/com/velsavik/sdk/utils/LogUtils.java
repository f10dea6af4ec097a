/*
 * Each level has a tag-less overload that forwards with the fixed tag; every call writes to logcat
 * first and then passes the same text to LogToFileUtils.write.
 */
package com.velsavik.sdk.utils;

import android.util.Log;

/**
 * SDK logging. Every line goes to logcat and, once LogToFileUtils.init has run, is also appended
 * to the SDK's log file.
 */
public class LogUtils {
    private static final String TAG = "VelsaVik";

    public static void i(String msg) {
        i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        // String.valueOf keeps logcat from receiving a null msg and prints "null" instead;
        // concatenation in the file line renders null the same way.
        Log.i(tag, String.valueOf(msg));
        LogToFileUtils.write("I", tag, msg);
    }

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
        LogToFileUtils.write("D", tag, msg);
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
        LogToFileUtils.write("E", tag, msg);
    }

    public static void e(String msg, Throwable t) {
        Log.e(TAG, String.valueOf(msg), t);
        // The file writer takes no throwable, so the stack trace is appended as extra lines below
        // the message.
        LogToFileUtils.write("E", TAG, msg + "\n" + Log.getStackTraceString(t));
    }

    public static void w(String msg, Throwable t) {
        Log.w(TAG, String.valueOf(msg), t);
        LogToFileUtils.write("W", TAG, msg + "\n" + Log.getStackTraceString(t));
    }
}
