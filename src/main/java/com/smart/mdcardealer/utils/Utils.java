/*
 * Holds one process-wide Context in a static field, set through setContext; it keeps the
 * application context of whatever context it is given.
 */
package com.smart.mdcardealer.utils;

import android.annotation.SuppressLint;
import android.content.Context;

/**
 * 保存一个全局 Context（BankScanActivity 在扫描前设置）。The application context is kept, so
 * no activity leaks through it.
 */
public class Utils {

    @SuppressLint("StaticFieldLeak")
    private static Context context;

    public static void setContext(Context context) {
        Utils.context = context.getApplicationContext();
    }
}
