/*
 * Measures and empties the app's cache folders for the settings page. Both public methods visit
 * the internal cache folder and, only while external storage is mounted, the external one as well.
 * getFolderSize and deleteContents recurse through the folder trees, and getFormatSize turns the
 * byte total into short text.
 */
package com.smart.mdcardealer.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.math.BigDecimal;

/**
 * 缓存大小与清除缓存（设置页）。The cache is the app's internal cache folder plus, when external
 * storage is mounted, its external cache folder.
 */
public class CleanDataUtils {

    /**
     * 缓存总大小，格式化为 "0K"、"12.5KB"、"3.21MB" 这类文字。
     */
    public static String getTotalCacheSize(Context context) throws Exception {
        long cacheSize = getFolderSize(context.getCacheDir());
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // getExternalCacheDir can still be null here; getFolderSize counts that as 0.
            cacheSize += getFolderSize(context.getExternalCacheDir());
        }
        return getFormatSize(cacheSize);
    }

    /**
     * 清除缓存：删除两个缓存目录里的所有文件和子目录，目录本身保留。
     */
    public static void clearAllCache(Context context) {
        deleteContents(context.getCacheDir());
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            deleteContents(context.getExternalCacheDir());
        }
    }

    /**
     * A null folder is skipped, since getExternalCacheDir may return one.
     */
    private static void deleteContents(File dir) {
        if (dir == null) {
            return;
        }
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                // Children go first, because File.delete fails on a folder that still has
                // contents.
                deleteContents(child);
                child.delete();
            }
        }
    }

    private static long getFolderSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        // listFiles gives null for an unreadable folder, which then counts as 0.
        File[] files = file.listFiles();
        if (files != null) {
            for (File child : files) {
                size += getFolderSize(child);
            }
        }
        return size;
    }

    /**
     * 字节数转文字，保留两位小数（四舍五入）。Under 1 KB shows "0K"; 1536 bytes shows "1.5KB".
     */
    private static String getFormatSize(double size) {
        double kiloByte = size / 1024;
        // Everything below 1024 bytes, zero included, shows as "0K".
        if (kiloByte < 1) {
            return "0K";
        }
        double megaByte = kiloByte / 1024;
        if (megaByte < 1) {
            // Double.toString keeps the decimal value as printed, and toPlainString avoids
            // exponent form after the zeros are stripped: 10240 bytes gives 10.00, then "10KB"
            // rather than "1E+1KB".
            return new BigDecimal(Double.toString(kiloByte)).setScale(2, BigDecimal.ROUND_HALF_UP)
                    .stripTrailingZeros().toPlainString() + "KB";
        }
        double gigaByte = megaByte / 1024;
        if (gigaByte < 1) {
            return new BigDecimal(Double.toString(megaByte)).setScale(2, BigDecimal.ROUND_HALF_UP)
                    .stripTrailingZeros().toPlainString() + "MB";
        }
        // Beyond gigabytes the value stays in terabytes, however large it grows.
        double teraBytes = gigaByte / 1024;
        if (teraBytes < 1) {
            return new BigDecimal(Double.toString(gigaByte)).setScale(2, BigDecimal.ROUND_HALF_UP)
                    .stripTrailingZeros().toPlainString() + "GB";
        }
        return new BigDecimal(Double.toString(teraBytes)).setScale(2, BigDecimal.ROUND_HALF_UP)
                .stripTrailingZeros().toPlainString() + "TB";
    }
}
