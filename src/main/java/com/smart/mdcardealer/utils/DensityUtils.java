/*
 * Converts between dp and px using the display density, and rotates bitmaps.
 */
package com.smart.mdcardealer.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * dp 与 px 换算，图片旋转。
 */
public class DensityUtils {

    /**
     * dp 转 px，四舍五入。At density 3, 92dp gives 276px.
     */
    public static int dpTopx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds half up for positive values: 1.5px becomes 2.
        return (int) (dp * density + 0.5f);
    }

    /**
     * px 转 dp，不取整。At density 3, 300px gives 100.0.
     */
    public static float pxTodp(Context context, float px) {
        float density = context.getResources().getDisplayMetrics().density;
        return px / density;
    }

    /**
     * 按角度顺时针旋转图片，返回新图；原图不回收。
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
        // Any multiple of 360, negatives included, returns the same Bitmap object rather than a
        // copy, so callers must not recycle both.
        if (bitmap == null || degrees % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // Filtering is on, so angles other than right angles come out smoothed, and the new bitmap
        // grows to fit the rotated bounds.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
