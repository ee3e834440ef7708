/*
 * Draws a QR code into a Bitmap, with a diagonal colour gradient on its dark modules. encodeBitmap
 * lets zxing build the module matrix and, if asked, crops it to the dark area. Each pixel is then
 * coloured with blend according to its position along the top-left to bottom-right diagonal, and
 * the result is scaled to the requested size.
 */
package com.smart.mdcardealer.utils;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.Hashtable;

/**
 * 彩色二维码：深色模块按从左上到右下的渐变着色（startColor → centerColor → endColor），浅色模块为白色。
 */
public class ColorQRCodeWriter {

    /**
     * Encodes contents as UTF-8 with error correction H and returns a width x height bitmap, or
     * null if encoding fails. With three equal colours the code is one solid colour. deleteWhite
     * drops the white border: the code is cropped to its dark area and scaled back to width x
     * height.
     */
    public static Bitmap encodeBitmap(String contents, int width, int height, int startColor, int centerColor,
                                      int endColor, boolean deleteWhite) {
        BitMatrix matrix;
        try {
            Hashtable<EncodeHintType, Object> hints = new Hashtable<>();
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
            // The margin is one module normally, and none when the border is to be dropped.
            hints.put(EncodeHintType.MARGIN, deleteWhite ? 0 : 1);
            matrix = new QRCodeWriter().encode(contents, BarcodeFormat.QR_CODE, width, height, hints);
        } catch (WriterException | IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }

        int left = 0;
        int top = 0;
        int w = matrix.getWidth();
        int h = matrix.getHeight();
        if (deleteWhite) {
            // [left, top, width, height] of the dark area
            int[] rect = matrix.getEnclosingRectangle();
            // The rectangle is null when the matrix has no dark pixel, and then the whole matrix
            // is kept.
            if (rect != null) {
                left = rect[0];
                top = rect[1];
                w = rect[2];
                h = rect[3];
            }
        }

        int[] pixels = new int[w * h];
        // The largest x + y is w + h - 2, so t runs from 0 at the top-left to 1 at the
        // bottom-right; the floor of 1 avoids dividing by zero for a 1 by 1 area.
        float span = Math.max(1, w + h - 2);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                if (matrix.get(left + x, top + y)) {
                    // With w = h = 101, span is 200, and pixel (50, 50) gives t = 0.5, which is
                    // exactly centerColor. Below 0.5 the colour blends from start to center, and
                    // above it from center to end.
                    float t = (x + y) / span;
                    pixels[y * w + x] = t < 0.5f
                            ? blend(startColor, centerColor, t * 2)
                            : blend(centerColor, endColor, (t - 0.5f) * 2);
                } else {
                    pixels[y * w + x] = Color.WHITE;
                }
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        if (w != width || h != height) {
            // no filtering, so module edges stay sharp
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, false);
            // The unscaled bitmap is released once the scaled copy exists.
            bitmap.recycle();
            bitmap = scaled;
        }
        return bitmap;
    }

    private static int blend(int from, int to, float fraction) {
        // Each channel, alpha included, moves linearly and is truncated: 0 to 255 at fraction 0.5
        // gives 127.
        int a = (int) (Color.alpha(from) + (Color.alpha(to) - Color.alpha(from)) * fraction);
        int r = (int) (Color.red(from) + (Color.red(to) - Color.red(from)) * fraction);
        int g = (int) (Color.green(from) + (Color.green(to) - Color.green(from)) * fraction);
        int b = (int) (Color.blue(from) + (Color.blue(to) - Color.blue(from)) * fraction);
        return Color.argb(a, r, g, b);
    }
}
