/*
 * Static helpers that read and write plain values, each through a freshly opened editor, in one
 * private preference file; put and get overloads are picked by the value type.
 */
package com.smart.mdcardealer.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地存储工具类：所有键值都存在同一个 SharedPreferences 文件里。
 */
public class SharedPrefsUtil {

    /**
     * Changing this name points every method at a different file, so values saved under the old
     * name would no longer be read.
     */
    private static final String PREFS_NAME = "mdcardealer_config";

    private static SharedPreferences getPrefs(Context context) {
        // MODE_PRIVATE keeps the file readable only by this app.
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 存字符串。apply() writes in the background, and the new value is readable at once.
     */
    public static void putValue(Context context, String key, String value) {
        getPrefs(context).edit().putString(key, value).apply();
    }

    /**
     * Each put opens its own editor and applies a single key, so writing several keys means
     * several separate applies.
     */
    public static void putValue(Context context, String key, boolean value) {
        getPrefs(context).edit().putBoolean(key, value).apply();
    }

    public static void putValue(Context context, String key, int value) {
        getPrefs(context).edit().putInt(key, value).apply();
    }

    public static void putValue(Context context, String key, long value) {
        getPrefs(context).edit().putLong(key, value).apply();
    }

    /**
     * 取字符串，没有存过时返回 defValue。
     */
    public static String getValue(Context context, String key, String defValue) {
        // A key must be read with the same type it was written with; SharedPreferences throws
        // ClassCastException if, for example, an int key is read as a String.
        return getPrefs(context).getString(key, defValue);
    }

    public static int getValue(Context context, String key, int defValue) {
        return getPrefs(context).getInt(key, defValue);
    }

    public static long getValue(Context context, String key, long defValue) {
        return getPrefs(context).getLong(key, defValue);
    }

    public static boolean getBooleanValue(Context context, String key, boolean defValue) {
        return getPrefs(context).getBoolean(key, defValue);
    }
}
