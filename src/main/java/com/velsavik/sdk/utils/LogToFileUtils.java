package com.velsavik.sdk.utils;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The SDK's log file, files/goat_sdk_log.txt in the app's private storage. Lines are appended
 * across runs; nothing is written before init.
 */
public class LogToFileUtils {
    private static final String LOG_FILE_NAME = "goat_sdk_log.txt";

    private static File logFile;

    public static synchronized void init(Context context) {
        File file = new File(context.getFilesDir(), LOG_FILE_NAME);
        try {
            if (!file.exists()) {
                // On failure this throws and logFile stays unset, so file logging stays off.
                file.getParentFile().mkdirs();
                file.createNewFile();
            }
            // Set only once the file exists, so write never targets a file that could not be made.
            logFile = file;
        } catch (IOException e) {
            // LogUtils is not used here, it would write back into this class.
            Log.e("LogToFileUtils", "can not create " + file, e);
        }
    }

    /**
     * Appends one line such as "2024-01-31 12:00:00.000 I/VelsaVik: msg"; does nothing before init.
     */
    static synchronized void write(String level, String tag, String msg) {
        if (logFile == null) {
            return;
        }
        // Device local time, formatted with a new formatter on each call.
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ENGLISH).format(new Date());
        FileWriter writer = null;
        try {
            // true opens in append mode; the file is opened and closed for each line, so every
            // line is written out before write returns.
            writer = new FileWriter(logFile, true);
            writer.write(time + " " + level + "/" + tag + ": " + msg + "\n");
        } catch (IOException e) {
            // Failures go to logcat only; LogUtils would call write again.
            Log.e("LogToFileUtils", "write failed", e);
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
