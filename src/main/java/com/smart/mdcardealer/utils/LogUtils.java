/*
 * Thin wrappers over android.util.Log that print only while the public static isDebug flag is
 * true; any class can change that flag at run time.
 */
package com.smart.mdcardealer.utils;

import android.util.Log;

/**
 * 日志工具类，isDebug 为 false 时不输出。
 */
public class LogUtils {

    /**
     * Not final, so logging can be switched off at run time for every caller of the three methods.
     */
    public static boolean isDebug = true;

    /**
     * android.util.Log throws on a null message, so null is printed as "null".
     */
    public static void i(String tag, String msg) {
        if (isDebug) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void d(String tag, String msg) {
        if (isDebug) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        if (isDebug) {
            Log.e(tag, String.valueOf(msg));
        }
    }
}
