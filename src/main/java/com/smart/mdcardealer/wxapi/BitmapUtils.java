/*
 * Turns a Bitmap into JPEG or PNG bytes at full quality for WeChat share data such as thumbData,
 * optionally recycling the bitmap; both public methods go through compress.
 */
package com.smart.mdcardealer.wxapi;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * 微信分享用的图片转字节数组（如缩略图 thumbData）。
 */
public class BitmapUtils {

    /**
     * 压缩成 JPEG（质量 100）。needRecycle recycles bmp afterwards, so the caller must not use it
     * again.
     */
    public static byte[] bitmapToBytes(Bitmap bmp, boolean needRecycle) {
        return compress(bmp, Bitmap.CompressFormat.JPEG, needRecycle);
    }

    /**
     * 压缩成 PNG（无损，保留透明）。needRecycle recycles bmp afterwards.
     */
    public static byte[] toPngBytes(Bitmap bmp, boolean needRecycle) {
        return compress(bmp, Bitmap.CompressFormat.PNG, needRecycle);
    }

    private static byte[] compress(Bitmap bmp, Bitmap.CompressFormat format, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // PNG ignores the quality value. Recycling waits until after this call because the pixels
        // must be read first.
        bmp.compress(format, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }
        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }
}
