/*
 * Maps between a Uri and a file path: getRealFilePath reads the path back from a Uri, and
 * getUriForFile builds a Uri for a file that other apps can open.
 */
package com.smart.mdcardealer.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Uri 与文件路径互转。
 */
public class GetUriUtil {

    /**
     * Uri 转文件路径。A plain path (no scheme) and a file:// Uri give their path; a content:// Uri
     * is looked up in MediaStore's data column. Returns null when the uri is null or the provider
     * has no path for it.
     */
    public static String getRealFilePath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        // A Uri without a scheme is taken as a bare path.
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            return uri.getPath();
        }
        String path = null;
        if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            Cursor cursor = null;
            try {
                // Only the data column is requested; a provider that lacks it or returns no row
                // leaves path null.
                cursor = context.getContentResolver().query(uri,
                        new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    if (index > -1) {
                        path = cursor.getString(index);
                    }
                }
            } catch (Exception e) {
                // A provider error is logged and gives null instead of failing the caller.
                e.printStackTrace();
            } finally {
                // Closed in finally so that the cursor is released on every path.
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return path;
    }

    /**
     * 文件转 Uri，用于安装包等交给其他应用打开的文件。From Android 7 a content:// Uri from the
     * FileProvider "<package>.fileprovider" is needed (the manifest must declare it); before that a
     * file:// Uri is used.
     */
    public static Uri getUriForFile(Context context, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The authority must match the provider declared in the manifest, or the call fails.
            return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        }
        return Uri.fromFile(file);
    }
}
