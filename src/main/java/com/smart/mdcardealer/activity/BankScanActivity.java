/*
 * Runs a portrait camera preview, takes one preview frame at a time, crops it, saves it as a JPEG
 * and sends it to the Baidu OCR SDK as an ID card, bank card or VIN image, chosen by the "type"
 * extra. The SurfaceHolder callbacks own the camera: surfaceCreated opens it, surfaceChanged sets
 * sizes and starts the preview with this activity as frame callback, and surfaceDestroyed releases
 * it. The captureEnabled flag lets only one frame be processed at a time, and OCR listeners that
 * reject a result set it back so the next frame is tried. A bank card is returned to the caller
 * through setResult, a VIN through an EventBus MsgEvent, and a one-second timer closes the screen
 * once 20 seconds have passed.
 */
package com.smart.mdcardealer.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.ocr.sdk.OCR;
import com.baidu.ocr.sdk.OnResultListener;
import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.BankCardParams;
import com.baidu.ocr.sdk.model.BankCardResult;
import com.baidu.ocr.sdk.model.IDCardParams;
import com.baidu.ocr.sdk.model.IDCardResult;
import com.baidu.ocr.sdk.model.OcrRequestParams;
import com.baidu.ocr.sdk.model.OcrResponseResult;
import com.google.gson.Gson;
import com.smart.mdcardealer.R;
import com.smart.mdcardealer.data.VinData;
import com.smart.mdcardealer.event.MsgEvent;
import com.smart.mdcardealer.utils.LogUtils;
import com.smart.mdcardealer.utils.Utils;
import com.smart.mdcardealer.utils.ValidateUtil;
import com.smart.mdcardealer.view.CameraTopRectView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class BankScanActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.AutoFocusCallback, Camera.PreviewCallback, View.OnClickListener {

    private SurfaceView surfaceView = null;
    private SurfaceHolder surfaceHolder;
    private RelativeLayout cancelLayout;
    private Camera camera;
    private Context context;
    private int screenWidth;//屏幕宽  竖屏状态时
    private int screenHeight;//屏幕高 竖屏状态时
    private TextView tipText;
    private CameraTopRectView cameraRectView;
    private List<Camera.Size> supportedPreviewSizes;//支持的预览尺寸
    public Camera.Size mPreviewSize;//预览界面尺寸
    private List<Camera.Size> supportedPictureSizes;//支持的采集图片尺寸
    public Camera.Size mPictureSize;//采集图片尺寸
    /**
     * Gate shared by onPreviewFrame and the OCR listeners: true lets the next preview frame be
     * processed; it is cleared before any work starts, so frames that arrive while OCR is running
     * are skipped.
     */
    private boolean captureEnabled = true;
    private Gson gson;
    /**
     * Overwritten in onCreate by the "type" extra; onPreviewFrame compares it against "idCard",
     * "bankCard" and "VIN".
     */
    private String scanType = "bankCard";

    public void onAutoFocus(boolean success, Camera camera) {
        if (success) {
            System.out.println(success);
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_layout:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        setContentView(R.layout.activity_bank_scan);
        scanType = getIntent().getStringExtra("type");

        context = this;
        gson = new Gson();
        Utils.setContext(context);
        initScreenSize(context);
        cameraRectView = new CameraTopRectView(context);
        initView();
        // Starts the timer, which keeps reposting itself once a second until onDestroy removes it.
        handler.postDelayed(timerTask, 1000);
    }

    /**
     * Seconds since the timer started; the VIN branch reads it to ignore results from the first
     * two seconds.
     */
    private int elapsedSeconds = 0;

    private Handler handler = new Handler();

    // 每秒计时一次，每满20秒关闭页面
    private Runnable timerTask = new Runnable() {
        @Override
        public void run() {
            elapsedSeconds++;
            // Reposted before the 20-second check, so a post is still pending after finish();
            // onDestroy removes it.
            handler.postDelayed(this, 1000);
            LogUtils.e("timetime", elapsedSeconds + "");
            if (elapsedSeconds % 20 == 0) {
                finish();
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        elapsedSeconds = 0;
        // Without this the posted Runnable would keep running, and calling finish(), after the
        // activity is gone.
        handler.removeCallbacks(timerTask);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // surfaceDestroyed drops the holder and its callback, so register again when the screen
        // comes back and surfaceCreated can reopen the camera.
        if (surfaceHolder == null && surfaceView != null) {
            surfaceHolder = surfaceView.getHolder();
            surfaceHolder.addCallback(this);
        }
    }

    /**
     * The camera calls this for every preview frame with raw bytes; only a frame that arrives
     * while captureEnabled is true is converted and sent to OCR.
     */
    public void onPreviewFrame(byte[] arg0, Camera arg1) {

        if (captureEnabled) {
            captureEnabled = false;
            //内存卡存在
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

                Camera.Size previewSize = camera.getParameters().getPreviewSize();//获取尺寸,格式转换的时候要用到
                BitmapFactory.Options newOpts = new BitmapFactory.Options();
                newOpts.inJustDecodeBounds = true;
                // NV21 is the default Camera preview format, and the YuvImage size must match the
                // preview size chosen in setCameraParams, so it is read back from the camera.
                YuvImage yuvimage = new YuvImage(arg0, ImageFormat.NV21, previewSize.width, previewSize.height, null);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                yuvimage.compressToJpeg(new Rect(0, 0, previewSize.width, previewSize.height), 100,
                        baos);// 100--JPG图片的质量[0-100],100最高
                arg0 = baos.toByteArray();
                final BitmapFactory.Options options = new BitmapFactory.Options();
                // RGB_565 uses two bytes per pixel instead of four, which halves the bitmap
                // memory.
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                Bitmap bitmap = BitmapFactory.decodeByteArray(arg0, 0, arg0.length, options);
                int captureHeight = bitmap.getHeight();
                int captureWidth = bitmap.getWidth();
                int newHeight = (captureHeight * 4) / 5;
                int xBankCard = captureWidth * 1 / 3;
                int yBankCard = captureHeight * 1 / 6;
                int width = captureWidth / 3;
                // Crops a strip from the middle third: for a 1280x720 frame, x = 426, y = 120 / 2
                // = 60, width = 426 and height = 576, so rows 60 to 636 are kept. The frame is
                // still in sensor orientation, because setDisplayOrientation only turns the
                // on-screen preview.
                bitmap = Bitmap.createBitmap(bitmap, xBankCard, yBankCard / 2, width, newHeight);

                File outputImage = context.getFilesDir();
                // The name depends only on the scan type, so each capture overwrites the last
                // file; the bank card branch hands this path back as img_path.
                File file = new File(outputImage, scanType + "_card.jpg");//存放拍照缓存图片
                Log.e("BankScanActivity", file.getAbsolutePath());
                try {
                    FileOutputStream fos = new FileOutputStream(file);

                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    fos.close();
                    // Front side with direction detection; the ID card result is only logged here.
                    if (scanType.equals("idCard")) {
                        IDCardParams param = new IDCardParams();
                        param.setImageFile(file);
                        // 设置身份证正反面
                        param.setIdCardSide("front");
                        // 设置方向检测
                        param.setDetectDirection(true);

                        OCR.getInstance(context).recognizeIDCard(param, new OnResultListener<IDCardResult>() {
                            @Override
                            public void onResult(IDCardResult idCardResult) {
                                LogUtils.e("idCardResult", idCardResult.toString());
                                LogUtils.e("idCardResult", idCardResult.getIdNumber().toString());
                            }

                            @Override
                            public void onError(OCRError ocrError) {
                                LogUtils.e("BankScanActivity", "onError: " + ocrError.getMessage());

                            }
                        });

                    } else if (scanType.equals("bankCard")) {
                        // Sets the prompt text shown to the user.
                        tipText.setText("银行卡-正面");
                        BankCardParams param = new BankCardParams();
                        param.setImageFile(file);
                        OCR.getInstance(context).recognizeBankCard(param, new OnResultListener<BankCardResult>() {
                            @Override
                            public void onResult(BankCardResult bankCardResult) {
                                if (bankCardResult != null) {
                                    String result = String.format("卡号：%s\n类型：%s\n发卡行：%s", bankCardResult.getBankCardNumber(),
                                            bankCardResult.getBankCardType().name(), bankCardResult.getBankName());
                                    LogUtils.e("BankScanActivity", result);
                                    String type;
                                    if (bankCardResult.getBankCardType() == BankCardResult.BankCardType.Credit) {
                                        type = "信用卡";
                                    } else if (bankCardResult.getBankCardType() == BankCardResult.BankCardType.Debit) {
                                        type = "储蓄卡";
                                    } else {
                                        type = "不能识别";
                                    }
                                    // Empty strings become null, so the check below treats missing
                                    // and empty fields the same way.
                                    String bankCardNumber = TextUtils.isEmpty(bankCardResult.getBankCardNumber()) ? null : bankCardResult.getBankCardNumber();
                                    String bankName = TextUtils.isEmpty(bankCardResult.getBankName()) ? null : bankCardResult.getBankName();
                                    // type is always one of three non-empty labels, so a frame is
                                    // accepted only when both the card number and the bank name
                                    // were read; otherwise the gate is reopened and the next frame
                                    // is tried.
                                    if (TextUtils.isEmpty(type) || TextUtils.isEmpty(bankCardNumber) || TextUtils.isEmpty(bankName)) {
                                        captureEnabled = true;
                                        return;
                                    }
                                   // The caller receives the card type label, the card number, the
                                   // bank name and the path of the saved crop.
                                   Intent intent = new Intent();
                                    intent.putExtra("type", type);
                                    intent.putExtra("bankCardNumber", bankCardNumber);
                                    intent.putExtra("bankName", bankName);
                                    intent.putExtra("img_path", file.getAbsolutePath());
                                    setResult(RESULT_OK, intent);
                                    finish();
                                } else {
                                    captureEnabled = true;
                                }
                            }

                            @Override
                            public void onError(OCRError ocrError) {
                                // Re-arming on error makes scanning retry on the next preview
                                // frame.
                                captureEnabled = true;
                                LogUtils.e("BankScanActivity", "onError: " + ocrError.getMessage());
                            }
                        });

                    }else if(scanType.equals("VIN")){
                        tipText.setText("请对准VIN码");
                        OcrRequestParams param = new OcrRequestParams();
                        param.setImageFile(file);
                        OCR.getInstance(context).recognizeVincode(param, new OnResultListener<OcrResponseResult>() {
                            @Override
                            public void onResult(OcrResponseResult ocrResponseResult) {
                                LogUtils.e("BankScanActivity",ocrResponseResult.getJsonRes()  );
                                // The raw JSON is parsed into VinData, and only the first
                                // words_result entry is used.
                                VinData vinData = gson.fromJson(ocrResponseResult.getJsonRes(), VinData.class);
                                if(vinData.getWords_result().size()>0) {
                                    String Vincode = vinData.getWords_result().get(0).getWords();
                                    if (!ValidateUtil.isEmpty(Vincode)) {
                                        // Codes read in the first two seconds are dropped and
                                        // scanning goes on: at elapsedSeconds = 2 the code is
                                        // ignored, while at 3 it is posted as a MsgEvent tagged
                                        // "vinCode" and the screen closes.
                                        if (elapsedSeconds > 2) {
                                            EventBus.getDefault().post(new MsgEvent(Vincode, "vinCode"));
                                            finish();
                                        }else {
                                            captureEnabled = true;
                                        }
                                    }else {
                                        captureEnabled = true;
                                    }
                                }else {
                                    captureEnabled = true;
                                }
                            }

                            @Override
                            public void onError(OCRError ocrError) {
                                captureEnabled = true;
                                LogUtils.e("BankScanActivity",  ocrError.getMessage() );

                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                // Processing is gated on external storage being mounted, although the JPEG itself
                // is written under getFilesDir().
                Toast.makeText(context, "没有检测到内存卡", Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * Runs after surfaceCreated and again on every size change, so the preview starts only once
     * the surface has a size and is set up again with the current screen size.
     */
    public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2, int arg3) {
        if (null != camera) {
            setCameraParams(camera, screenWidth, screenHeight);//设置相机参数
            camera.setPreviewCallback(this);//设置预览回调
            camera.startPreview();//开启预览
        }

    }

    /**
     * Camera.open() opens the first back-facing camera. On any failure other than IOException,
     * such as a denied camera permission, a toast is shown and camera stays null, so
     * surfaceChanged then does nothing.
     */
    public void surfaceCreated(SurfaceHolder arg0) {
        if (camera == null) {
            try {
                camera = Camera.open();//开启相机
                camera.setPreviewDisplay(surfaceHolder);//摄像头画面显示在Surface上
            } catch (IOException e) {
                e.printStackTrace();//如果相机不可用则打印异常信息
            } catch (Exception ex) {
                ex.printStackTrace();
                Log.e("BankScanActivity", ex + ".");
                Toast.makeText(context, "需要获取相机权限!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * The preview callback is cleared before stopPreview and release, so no frame reaches
     * onPreviewFrame for a released camera; nulling surfaceHolder tells onResume to register
     * again.
     */
    public void surfaceDestroyed(SurfaceHolder arg0) {
        surfaceHolder.removeCallback(this);
        if (null != camera) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        surfaceHolder = null;
    }

    private void initView() {
        cancelLayout = findViewById(R.id.cancel_layout);
        tipText = findViewById(R.id.tipText);
        surfaceView = findViewById(R.id.surfaceView);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        cameraRectView.draw(new Canvas());
        cancelLayout.setOnClickListener(this);
    }


    /**
     * 初始化屏幕尺寸
     *
     * @param mContext 上下文
     */
    private void initScreenSize(Context mContext) {
        // Records the screen size in pixels, which setCameraParams later uses to pick camera
        // sizes.
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }

    /**
     * 调整Camera图片分辨率
     * 设置预览界面尺寸、图片尺寸
     *
     * @param camera          相机
     * @param displayWidth    屏幕宽
     * @param displayHeight   屏幕高
     */
    private void setCameraParams(Camera camera, int displayWidth, int displayHeight) {
        //设置预览界面尺寸、图片尺寸
        String params = "setCameraParams  " + "width=" + displayWidth + "  height=" + displayHeight;
        // The parameters are read once and written back at the end. Both sizes are matched with
        // height and width swapped, because camera sizes are listed in landscape while the screen
        // is measured in portrait.
        Camera.Parameters parameters = camera.getParameters();
        supportedPreviewSizes = camera.getParameters().getSupportedPreviewSizes();
        supportedPictureSizes = camera.getParameters().getSupportedPictureSizes();
        if (supportedPreviewSizes != null) {
            mPreviewSize = getOptimalSize(supportedPreviewSizes, displayHeight, displayWidth);
            Log.e("BankScanActivity", "Preview mPreviewSize w - h : " + mPreviewSize.width + " - " + mPreviewSize.height);
        }
        if (supportedPictureSizes != null) {
            mPictureSize = getOptimalSize(supportedPictureSizes, displayHeight, displayWidth);
            Log.e("BankScanActivity", "Preview mPictureSize w - h : " + mPictureSize.width + " - " + mPictureSize.height);
        }

        parameters.setPreviewSize(mPreviewSize.width, mPreviewSize.height);
        parameters.setPictureSize(mPictureSize.width, mPictureSize.height);

        parameters.setJpegQuality(100);
        // Continuous picture focus keeps refocusing without explicit autoFocus calls; when it is
        // not supported, the camera keeps its current focus mode.
        if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            //1..FOCUS_MODE_AUTO：自动对焦
            // 2..FOCUS_MODE_CONTINUOUS_PICTURE：照相连续对焦
            // 3..FOCUS_MODE_CONTINUOUS_VIDEO：视频连续对焦
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }
        camera.cancelAutoFocus();//取消正在进行的自动对焦
        // Turns only the on-screen preview 90 degrees for portrait; the bytes given to
        // onPreviewFrame keep the sensor orientation.
        camera.setDisplayOrientation(90);
        camera.setParameters(parameters);
    }

    /**
     * 匹配相机尺寸
     *
     * @param sizes        列表
     * @param targetWidth  宽
     * @param targetHeight 高
     * @return 适配尺寸
     */
    private Camera.Size getOptimalSize(List<Camera.Size> sizes, int targetWidth, int targetHeight) {
        final double ASPECT_TOLERANCE = 0.1;
        double targetRatio = (double) targetWidth / targetHeight;
        if (sizes == null) return null;
        Camera.Size optimalSize = null;
        double minDiff = Double.MAX_VALUE;
        int targetHeightSize = targetHeight;
        double minHeightDiff = Double.MAX_VALUE;
        for (Camera.Size size : sizes) {
            double ratio = (double) size.width / size.height;
            if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE) continue;

            // Strict less-than keeps the first of several sizes that are equally close.
            if (Math.abs(size.height - targetHeightSize) < minHeightDiff) {
                optimalSize = size;
                minHeightDiff = Math.abs(size.height - targetHeightSize);
            }
        }

        // When no size passes the ratio test, the ratio is ignored and the closest height alone
        // decides.
        if (optimalSize == null) {
            for (Camera.Size size : sizes) {
                if (Math.abs(size.height - targetHeightSize) < minDiff) {
                    optimalSize = size;
                    minDiff = Math.abs(size.height - targetHeightSize);
                }
            }
        }
        return optimalSize;
    }
}
