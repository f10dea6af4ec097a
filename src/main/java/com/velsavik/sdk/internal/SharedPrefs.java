/*
 * Wraps one SharedPreferences file behind typed read and write helpers, kept as a static singleton
 * that every with(...) call returns. The file is chosen when the instance is first built, or
 * rebuilt when forced. Both the instance and the store are static, so a rebuild switches the file
 * for all callers. Reads fall back to -1, an empty string or false. Doubles are kept in long
 * slots, and string sets fall back to numbered keys on old platforms.
 */
package com.velsavik.sdk.internal;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.support.annotation.NonNull;

import java.util.LinkedHashSet;
import java.util.Set;

public class SharedPrefs {
    /**
     * Suffix of the key that records a string set's element count in the numbered-key layout.
     */
    private static final String LENGTH = "_length";

    private static SharedPrefs prefsInstance;
    private static SharedPreferences sharedPreferences;

    private static final String DEFAULT_STRING_VALUE = "";
    private static final int DEFAULT_INT_VALUE = -1;
    private static final double DEFAULT_DOUBLE_VALUE = -1d;
    private static final float DEFAULT_FLOAT_VALUE = -1f;
    private static final long DEFAULT_LONG_VALUE = -1L;
    private static final boolean DEFAULT_BOOLEAN_VALUE = false;

    private SharedPrefs(@NonNull Context context) {
        // The default file name is the package name with goat_game_pref appended, for example
        // com.example.gamegoat_game_pref.
        sharedPreferences = context.getApplicationContext().getSharedPreferences(context.getPackageName()+"goat_game_pref", Context.MODE_PRIVATE);
    }

    private SharedPrefs(@NonNull Context context, @NonNull String prefFilename) {
        sharedPreferences = context.getApplicationContext().getSharedPreferences(prefFilename,Context.MODE_PRIVATE);
    }

    /**
     * Init sharedPreferences instance
     */
    public static SharedPrefs with(@NonNull Context context) {
        // The first call fixes the application context and the file; contexts passed in later
        // calls are ignored.
        if (prefsInstance == null) {
            prefsInstance = new SharedPrefs(context);
        }
        return prefsInstance;
    }

    /**
     * Force create sharedPreferences instance
     * @param forceNewInstance force create instance
     */
    public static SharedPrefs with(@NonNull Context context, boolean forceNewInstance) {
        // With false this only returns the existing instance, which is null if nothing has created
        // one yet.
        if (forceNewInstance) {
            prefsInstance = new SharedPrefs(context);
        }
        return prefsInstance;
    }

    /**
     * Init sharedPreferences instance with file name
     */
    public static SharedPrefs with(@NonNull Context context, @NonNull String fileName) {
        // fileName is ignored if an instance already exists, including one built on the default
        // file.
        if (prefsInstance == null) {
            prefsInstance = new SharedPrefs(context, fileName);
        }
        return prefsInstance;
    }

    /**
     * Force create sharedPreferences instance with file
     * @param forceNewInstance force create instance
     */
    public static SharedPrefs with(@NonNull Context context, @NonNull String fileName, boolean forceNewInstance) {
        if (forceNewInstance) {
            prefsInstance = new SharedPrefs(context, fileName);
        }
        return prefsInstance;
    }

    public String read(String key) {
        return sharedPreferences.getString(key, DEFAULT_STRING_VALUE);
    }

    public String read(String key, String defaultValue) {
        return sharedPreferences.getString(key, defaultValue);
    }

    public void write(String key, String value) {
        sharedPreferences.edit().putString(key, value).apply();
    }

    /**
     * commit writes synchronously and returns whether it succeeded, unlike write, whose apply
     * queues the change and reports nothing.
     */
    public boolean writeForResult(String key, String value) {
        return sharedPreferences.edit().putString(key, value).commit();
    }

    public boolean writeForResult(String key, int value) {
        return sharedPreferences.edit().putInt(key, value).commit();
    }

    public int readInt(String key) {
        return sharedPreferences.getInt(key, DEFAULT_INT_VALUE);
    }

    public int readInt(String key, int defaultValue) {
        return sharedPreferences.getInt(key, defaultValue);
    }

    public void writeInt(String key, int value) {
        sharedPreferences.edit().putInt(key, value).apply();
    }

    public double readDouble(String key) {
        // Checked first because readLong's default of -1 would decode to NaN instead of the double
        // default.
        if (!contains(key)) {
            return DEFAULT_DOUBLE_VALUE;
        }
        return Double.longBitsToDouble(readLong(key));
    }

    public double readDouble(String key, double defaultValue) {
        if (!contains(key)) {
            return defaultValue;
        }
        return Double.longBitsToDouble(readLong(key));
    }

    public void writeDouble(String key, double value) {
        // Stores the exact bit pattern, so 1.0 becomes the long 4607182418800017408 and reads back
        // unchanged, NaN payloads included.
        writeLong(key, Double.doubleToRawLongBits(value));
    }

    public float readFloat(String key) {
        return sharedPreferences.getFloat(key, DEFAULT_FLOAT_VALUE);
    }

    public float readFloat(String key, float defaultValue) {
        return sharedPreferences.getFloat(key, defaultValue);
    }

    public void writeFloat(String key, float value) {
        sharedPreferences.edit().putFloat(key, value).apply();
    }

    public long readLong(String key) {
        return sharedPreferences.getLong(key, DEFAULT_LONG_VALUE);
    }

    public long readLong(String key, long defaultValue) {
        return sharedPreferences.getLong(key, defaultValue);
    }

    public void writeLong(String key, long value) {
        sharedPreferences.edit().putLong(key, value).apply();
    }

    public boolean readBoolean(String key) {
        return sharedPreferences.getBoolean(key, DEFAULT_BOOLEAN_VALUE);
    }

    public boolean readBoolean(String key, boolean defaultValue) {
        return sharedPreferences.getBoolean(key, defaultValue);
    }

    public void writeBoolean(String key, boolean value) {
        sharedPreferences.edit().putBoolean(key, value).apply();
    }

    public boolean writeBooleanForResult(String key, boolean value) {
        return sharedPreferences.edit().putBoolean(key, value).commit();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void putStringSet(String key, Set<String> value) {
        // Android3.0 extends the setString method to support Set<String>
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            sharedPreferences.edit().putStringSet(key, value).apply();
        } else {
            putOrderedStringSet(key, value);
        }
    }

    public void putOrderedStringSet(String key, Set<String> value) {
        // Save the length of the set to SharedPreferences, and set to 0 if not exists
        int oldLength = 0;
        // A missing length counts as 0, so a first write removes nothing.
        if (contains(key + LENGTH)) {
            oldLength = readInt(key + LENGTH);
        }
        int newLength = value.size();
        writeInt(key + LENGTH, newLength);

        int i = 0;
        // Indices follow the set's iteration order, so a LinkedHashSet keeps its order while a
        // HashSet's order is arbitrary.
        for (String s : value) {
            write(key + "[" + i + "]", s);
            i++;
        }

        // Remove values if existed out of the new set size
        for (; i < oldLength; i++) {
            // Example: with an old set of 5 and a new set of 3, key[0] to key[2] are written and
            // key[3] and key[4] are removed, so stale elements never come back.
            remove(key + "[" + i + "]");
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public Set<String> getStringSet(String key, Set<String> defValues) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            return sharedPreferences.getStringSet(key, defValues);
        } else {
            return getOrderedStringSet(key, defValues);
        }
    }

    public Set<String> getOrderedStringSet(String key, Set<String> defValues) {
        if (contains(key + LENGTH)) {
            // A missing element slot reads as an empty string, and equal strings collapse into one
            // entry, so the result can be smaller than the stored length.
            Set<String> set = new LinkedHashSet<>();
            int length = readInt(key + LENGTH);
            // Get values from the specific keys[0,1,2...] among the length of the set
            if (length >= 0) {
                for (int i = 0; i < length; i++) {
                    set.add(read(key + "[" + i + "]"));
                }
            }
            // A stored negative length yields an empty set, not the default.
            return set;
        }
        return defValues;
    }

    public void remove(String key) {
        if (contains(key + LENGTH)) {
            // Remove values with the specific keys[0,1,2...] among the length of the set
            int n = readInt(key + LENGTH);
            if (n >= 0) {
                // Each removal is a separate apply, so the steps are not grouped into one atomic
                // edit.
                sharedPreferences.edit().remove(key + LENGTH).apply();
                for (int i = 0; i < n; i++) {
                    sharedPreferences.edit().remove(key + "[" + i + "]").apply();
                }
            }
        }
        // The plain key is removed in every case, which covers both string-set layouts and any
        // scalar value.
        sharedPreferences.edit().remove(key).apply();
    }

    public boolean contains(String key) {
        return sharedPreferences.contains(key);
    }

    public void clear() {
        // Removes every key in the file asynchronously.
        sharedPreferences.edit().clear().apply();
    }
}
