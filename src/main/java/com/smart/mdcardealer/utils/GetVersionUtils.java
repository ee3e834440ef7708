/*
 * Reads this app's version, the version of a downloaded APK, and device details for update checks
 * and reporting. The version getters fall back to "" or 0 when the package is not found, and
 * getApkPath names the one place where the update APK is stored. getHWEMUI reads a hidden system
 * property through getSystemProperty, which uses reflection.
 */
package com.smart.mdcardealer.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.lang.reflect.Method;
import java.util.List;

/**
 * 版本号、安装包和设备信息。
 */
public class GetVersionUtils {

    /**
     * One fixed name, so each download replaces the previous one.
     */
    private static final String APK_NAME = "mdcardealer.apk";

    /**
     * 当前应用的版本名，取不到时返回空字符串。
     */
    public static String getVersionName(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName == null ? "" : info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 当前应用的版本号，取不到时返回 0，这样服务器的任何版本号都算更新。
     */
    @SuppressWarnings("deprecation")
    public static int getVersionCode(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * 下载的安装包路径。The APK goes to the app's own external Download folder, which needs no
     * storage permission; without external storage it falls back to the internal files folder.
     * UpdateService saves there and the installer reads it back from the same path.
     */
    public static String getApkPath(Context context) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        // getExternalFilesDir returns null when external storage is unavailable.
        if (dir == null) {
            dir = context.getFilesDir();
        }
        // Created here so the downloader can write straight to the returned path.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, APK_NAME).getAbsolutePath();
    }

    /**
     * 已下载安装包的版本名。Returns null when the path is empty, the file is missing or it is not a
     * readable APK, so callers compare with null first.
     */
    public static String getApkVersionName(Context context, String apkPath) {
        if (TextUtils.isEmpty(apkPath) || !new File(apkPath).exists()) {
            return null;
        }
        // getPackageArchiveInfo parses the file and gives null when it is not a valid package.
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(apkPath, 0);
        return info == null ? null : info.versionName;
    }

    /**
     * 手机厂商，例如 "Xiaomi"、"HUAWEI"。
     */
    public static String getDeviceBrand() {
        return Build.BRAND == null ? "" : Build.BRAND;
    }

    /**
     * 手机型号。
     */
    public static String getDeviceModel() {
        return Build.MODEL == null ? "" : Build.MODEL;
    }

    /**
     * 华为 EMUI 的主版本号，例如 "EmotionUI_10.1.0" 得 10。Other systems, or a value without a
     * number, give 0.
     */
    public static int getHWEMUI() {
        // The reflective read gives "" for a missing key and null on failure; isEmpty covers both.
        String emui = getSystemProperty("ro.build.version.emui");
        if (TextUtils.isEmpty(emui)) {
            return 0;
        }
        // indexOf gives -1 when there is no underscore, so start is 0 and a value like "10.1"
        // still gives 10. For "EmotionUI_10.1.0", start is 10 and the digits "10" are read.
        int start = emui.indexOf('_') + 1;
        int end = start;
        while (end < emui.length() && Character.isDigit(emui.charAt(end))) {
            end++;
        }
        // No digit right after the underscore means there is no version to read.
        if (end == start) {
            return 0;
        }
        try {
            return Integer.parseInt(emui.substring(start, end));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * 设备 IMEI。Returns "" without READ_PHONE_STATE, and on Android 10 and later, where apps may
     * no longer read it.
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    @SuppressWarnings("deprecation")
    public static String getIMEI(Context context) {
        // Checked first, so the call below is never made without the permission.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            return "";
        }
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm == null ? null : tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 是否安装了某个应用（如高德、百度地图）。
     */
    public static boolean isAvilible(Context context, String packageName) {
        // Compares exact package names one by one across everything the package manager lists.
        List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
        for (PackageInfo info : packages) {
            if (info.packageName.equals(packageName)) {
                return true;
            }
        }
        return false;
    }

    private static String getSystemProperty(String key) {
        try {
            // SystemProperties is hidden from the SDK, so it is reached by reflection; any
            // failure, such as the class being absent, gives null.
            @SuppressLint("PrivateApi")
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method get = clazz.getMethod("get", String.class);
            return (String) get.invoke(null, key);
        } catch (Exception e) {
            return null;
        }
    }
}
