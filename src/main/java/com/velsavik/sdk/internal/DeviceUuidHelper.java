/*
 * Produces a stable per-device UUID and keeps it in a static field. init looks first in private
 * SharedPreferences, then, if storage write permission is granted, in a hidden file at the
 * external storage root. If both fail, it derives a UUID from ANDROID_ID or makes a random one.
 * The result is written back to preferences and, with permission, to the file, so either copy can
 * restore the other. getUuid runs init on first use.
 */
package com.velsavik.sdk.internal;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.UUID;

/**
 * 获取设备唯一标识帮助类
 */
public class DeviceUuidHelper {
    private final static String PREFS_FILE = "goat.device_id.xml";
    private final static String PREFS_DEVICE_ID = "device_id";
    private final static String DEVICE_UUID_FILE_NAME = ".goat.device.conf";
    /**
     * Once set, it is never replaced, so init does nothing after the first success.
     */
    private static UUID uuid;
    private static DeviceUuidHelper instance;

    public static DeviceUuidHelper getInstance() {
        if (instance == null) {
            instance = new DeviceUuidHelper();
        }
        return instance;
    }

    /**
     * 初始化设备uuid
     */
    public void init(Context context) {
        // Double-checked on the class lock so that concurrent first calls settle on one UUID and
        // only one of them reads storage.
        if (uuid == null) {
            synchronized (DeviceUuidHelper.class) {
                if (uuid == null) {
                    final SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
                    String id = prefs.getString(PREFS_DEVICE_ID, null);
                    // 本地没有时尝试从SD卡恢复
                    if (TextUtils.isEmpty(id) && checkPermission(context, permission.WRITE_EXTERNAL_STORAGE)) {
                        id = recoverFromSD(DEVICE_UUID_FILE_NAME);
                    }
                    // A found id is rewritten in UUID.toString form, which lowercases the hex, and
                    // copied to the file; saveToSD skips the write when the file already exists.
                    if (id != null) {
                        uuid = UUID.fromString(id);
                        prefs.edit().putString(PREFS_DEVICE_ID, uuid.toString()).apply();
                        if (checkPermission(context, permission.WRITE_EXTERNAL_STORAGE)) {
                            saveToSD(uuid.toString(), DEVICE_UUID_FILE_NAME);
                        }
                    } else {
                        // 通过Android_ID来生成UUID
                        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                        // One specific ANDROID_ID value is treated like a missing one and gets a
                        // random UUID, which can later be recovered only from the stored copies.
                        if (TextUtils.isEmpty(androidId) || "9774d56d682e549c".equals(androidId)) {
                            // 如果无法获取"ANDROID_ID"或"ANDROID_ID"值为"9774d56d682e549c"，则随机生成一个UUID
                            uuid = UUID.randomUUID();
                        } else {
                            // nameUUIDFromBytes builds a name-based MD5 UUID, so the same
                            // ANDROID_ID always maps to the same UUID; getBytes uses the platform
                            // default charset.
                            uuid = UUID.nameUUIDFromBytes(androidId.getBytes());
                        }
                        prefs.edit().putString(PREFS_DEVICE_ID, uuid.toString()).apply();
                        if (checkPermission(context, permission.WRITE_EXTERNAL_STORAGE)) {
                            saveToSD(uuid.toString(), DEVICE_UUID_FILE_NAME);
                        }
                    }

                }
            }
        }
    }

    /**
     * 获取设备唯一标识，未初始化时自动初始化
     */
    public UUID getUuid() {
        // Returns null while uuid is unset and GoatInternal has no context yet, so callers must
        // allow for null.
        if (uuid == null && GoatInternal.instance().getContext() != null) {
            init(GoatInternal.instance().getContext());
        }
        return uuid;
    }

    /**
     * Writes only when the file is absent, so an existing copy is never overwritten. I/O errors
     * are printed and swallowed, and the caller is not told when no copy was made.
     */
    private static void saveToSD(String content, String fileName) {
        String filePath = Environment.getExternalStorageDirectory().getAbsolutePath();

        File file = new File(filePath, fileName);
        if (!file.exists()) {
            try {
                OutputStreamWriter outputStreamWriter = new OutputStreamWriter(new FileOutputStream(file), "utf-8");
                try {
                    outputStreamWriter.write(content);
                    outputStreamWriter.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        outputStreamWriter.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns null when the directory or file is missing or when anything throws; the text is read
     * in 100-char chunks until read reports end of file.
     */
    private static String recoverFromSD(String fileName) {
        try {
            String filePath = Environment.getExternalStorageDirectory().getAbsolutePath();

            File dir = new File(filePath);
            File file = new File(dir, fileName);
            if (!dir.exists() || !file.exists()) {
                return null;
            }
            FileReader fileReader = new FileReader(file);
            StringBuilder sb = new StringBuilder();
            char[] buffer = new char[100];
            try {
                while (true) {
                    int length = fileReader.read(buffer);
                    if (length <= 0) {
                        break;
                    }
                    sb.append(buffer, 0, length);
                }
            } finally {
                fileReader.close();
            }
            // A file that is empty, cut short or edited holds no UUID, so it counts as missing.
            return UUID.fromString(sb.toString()).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds the full permission name from the enum constant, so WRITE_EXTERNAL_STORAGE becomes
     * android.permission.WRITE_EXTERNAL_STORAGE, and checks it for the caller or this app.
     */
    private boolean checkPermission(Context context, permission permission) {
        return context.checkCallingOrSelfPermission("android.permission." + permission.toString()) == PackageManager.PERMISSION_GRANTED;
    }

    private enum permission {
        WRITE_EXTERNAL_STORAGE
    }
}
