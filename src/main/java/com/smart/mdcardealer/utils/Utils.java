package com.smart.mdcardealer.utils;

import android.annotation.SuppressLint;
import android.content.Context;

/**
 * 保存一个全局 Context，供没有 Context 参数的地方使用。The application context is kept, so no
 * activity leaks through it.
 */
public class Utils {

    @SuppressLint("StaticFieldLeak")
    private static Context context;

    public static void setContext(Context context) {
        Utils.context = context.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
