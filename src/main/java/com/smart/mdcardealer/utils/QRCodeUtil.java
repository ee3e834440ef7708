/*
 * Renders QR codes to bitmaps with ZXing and saves a downloaded image into the device gallery. The
 * generators encode text as UTF-8 into a BitMatrix and convert it pixel by pixel. downLoad fetches
 * a URL with xUtils into app-private storage. Its success callback passes the file to
 * savePhotoAlbum, which re-encodes it as JPEG. It then adds the image to MediaStore, through the
 * scoped-storage route on Android 10 and later or the older insertImage route before that, and
 * shows a toast.
 */
package com.smart.mdcardealer.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.FileUtils;
import android.provider.MediaStore;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Hashtable;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class QRCodeUtil {

    /**
     * Returns null if ZXing throws WriterException for this content and size.
     */
    public static Bitmap generateQRCode(String content, int w, int h) {
        Bitmap mBitmap = null;
        try {
            Hashtable<EncodeHintType, Object> hst = new Hashtable<>();
            hst.put(EncodeHintType.CHARACTER_SET, "utf-8");
            BitMatrix encode = new QRCodeWriter()
                    .encode(content, BarcodeFormat.QR_CODE, w, h, hst);
            mBitmap = QRCodeUtil.bitMatrix2Bitmap(encode);
        } catch (WriterException e) {
            e.printStackTrace();
        }
        return mBitmap;
    }

    public static Bitmap generateQRCode(byte[] writer, int w, int h) {
        Bitmap mBitmap = null;
        try {
            Hashtable<EncodeHintType, Object> hst = new Hashtable<>();
            hst.put(EncodeHintType.CHARACTER_SET, "utf-8");
            // The bytes are encoded as the text that Arrays.toString produces, e.g. {1, 2} becomes
            // "[1, 2]", not as raw binary data.
            BitMatrix encode = new QRCodeWriter().encode(Arrays.toString(writer), BarcodeFormat.QR_CODE, w, h, hst);
            mBitmap = QRCodeUtil.bitMatrix2Bitmap(encode);
        } catch (WriterException e) {
            e.printStackTrace();
        }
        return mBitmap;
    }


    private static Bitmap bitMatrix2Bitmap(BitMatrix matrix) {
        int w = matrix.getWidth();
        int h = matrix.getHeight();
        // Pixels are stored row by row: module (i, j), with i as column and j as row, lands at i +
        // j * w, e.g. (3, 2) in a 10-wide matrix goes to index 23.
        int[] rawData = new int[w * h];
        for (int i = 0; i < w; i++) {
            for (int j = 0; j < h; j++) {
                int color = Color.WHITE;
                if (matrix.get(i, j)) {
                    color = Color.BLACK;
                }
                rawData[i + (j * w)] = color;
            }
        }
        // RGB_565 has no alpha channel, which is enough for pure black and white and takes half
        // the memory of ARGB_8888.
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
        bitmap.setPixels(rawData, 0, w, 0, 0, w, h);
        return bitmap;
    }

    public static void downLoad(String url, Context context) {
        // The file is saved in the app's files directory under the name after the URL's last
        // slash, e.g. qr.png for a URL ending in /a/qr.png.
        String target = context.getFilesDir().getAbsolutePath() + "/" + url.substring(url.lastIndexOf("/") + 1);
        RequestParams requestParams = new RequestParams(url);//设置下载路径
        requestParams.setSaveFilePath(target);
        x.http().get(requestParams, new Callback.ProgressCallback<File>() {
            @Override
            public void onSuccess(File result) {
                LogUtils.e("downloadSuc", "suc");
                Bitmap bp = BitmapFactory.decodeFile(target);
                QRCodeUtil.savePhotoAlbum(context, target, bp, result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
                // This cast needs the caller's context to be an Activity; savePhotoAlbum casts it
                // the same way for its success toast.
                UIUtils.showToast((Activity) context, "保存失败，请重试");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                cex.printStackTrace();
            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onWaiting() {

            }

            @Override
            public void onStarted() {

            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
            }
        });
    }

    private static void savePhotoAlbum(Context context, String path, Bitmap bp, File fileInfo) {
        FileOutputStream fos;
        try {
            // The downloaded file is overwritten with the decoded bitmap as JPEG at quality 100,
            // so it holds JPEG data whatever format was fetched. The bitmap is recycled afterwards
            // and must not be used again.
            fos = new FileOutputStream(fileInfo);
            BufferedOutputStream bos = new BufferedOutputStream(fos);
            bp.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            // 写完后关闭流，确保缓冲内容落盘
            bos.close();
            if (!bp.isRecycled()) {
                bp.recycle();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // From Android 10 on, a new MediaStore entry is created under DCIM and the bytes are
        // copied into it from the private file; if insert returns null, the method ends without a
        // toast.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, fileInfo.getName());
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM);
            ContentResolver mContentResolver = context.getContentResolver();

            Uri mUri = mContentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (mUri == null) {
                return;
            }

            try {
                OutputStream mOutput = mContentResolver.openOutputStream(mUri);
                FileInputStream fis = new FileInputStream(fileInfo);
                // android.os.FileUtils.copy exists only from API 29, which this branch guarantees.
                FileUtils.copy(fis, mOutput);
                fis.close();
                mOutput.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            //把文件插入到系统图库
            String ss = null;
            try {
                // insertImage copies the file into the gallery with the save path as its title. It
                // returns the new content Uri as a string, or null, in which case no toast is
                // shown.
                ss = MediaStore.Images.Media.insertImage(context.getContentResolver(), fileInfo.getAbsolutePath(), path, null);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            if (ss == null) {
                return;
            }
            // The Uri is resolved to a file path so that a media scanner broadcast can refresh
            // that path.
            updatePhotoMedia(
                    new File(QRCodeUtil.getRealPathFromURI(Uri.parse(ss), context)), context);
        }
        UIUtils.showToast((Activity) context, "保存成功");
    }

    /**
     * Reads the DATA column of the first row the query returns for the given Uri, i.e. the file
     * path of the inserted image.
     */
    private static String getRealPathFromURI(Uri contentUri, Context context) {
        String res;
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        res = cursor.getString(column_index);
        cursor.close();
        return res;
    }

    /**
     * ACTION_MEDIA_SCANNER_SCAN_FILE asks the media scanner to index the file so gallery apps list
     * it.
     */
    private static void updatePhotoMedia(File file, Context context) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(file);
        intent.setData(uri);
        context.sendBroadcast(intent);
    }
}
