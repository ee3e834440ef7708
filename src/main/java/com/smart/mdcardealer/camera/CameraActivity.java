/*
 * Shows a full-screen camera preview with a framing hint chosen by the overlay type. On the
 * shutter it saves the JPEG to app storage and returns the file's path to the caller. The camera
 * is opened in onResume and released in onPause, while the surface arrives through SurfaceHolder
 * callbacks. startPreview is called from both sides and starts only once both the camera and the
 * holder exist. The taking flag blocks a second capture unless the save fails.
 */
package com.smart.mdcardealer.camera;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.smart.mdcardealer.R;
import com.smart.mdcardealer.activity.BaseActivity;
import com.smart.mdcardealer.utils.UIUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Takes one photo with the overlay named by the "MongolianLayerType" extra and returns RESULT_OK
 * with the JPEG's path in the "imagePath" extra. The JPEG is written as the camera delivers it
 * (not rotated: PublishCar1Fragment rotates it itself).
 */
@SuppressWarnings("deprecation")
@SuppressLint("NonConstantResourceId")
public class CameraActivity extends BaseActivity implements SurfaceHolder.Callback, View.OnClickListener {

    /** The overlay ("蒙层") to show: which part of the car, or the card, to frame. */
    public enum MongolianLayerType {
        /**
         * Only hintFor reads these values, and CAR_DRIVE shares the generic hint.
         */
        CAR_DRIVE, CAR_LEFT_BEFORE, CAR_RIGHT_AFTER, CAR_NAMEPLATE
    }

    @ViewInject(R.id.camera_surface)
    private SurfaceView surfaceView;
    @ViewInject(R.id.camera_hint)
    private TextView hintText;
    @ViewInject(R.id.camera_cancel)
    private TextView cancelButton;
    @ViewInject(R.id.camera_shutter)
    private Button shutterButton;

    /**
     * Non-null only between a successful onResume and the next onPause.
     */
    private Camera camera;
    /**
     * Set by surfaceCreated and cleared by surfaceDestroyed. It can arrive before or after the
     * camera opens.
     */
    private SurfaceHolder surfaceHolder;
    /**
     * True from the shutter press onward. It is reset only when saving fails, because a successful
     * save finishes the activity.
     */
    private boolean taking;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        x.view().inject(this);
        // A missing extra gives null, which hintFor turns into the generic hint.
        MongolianLayerType type = (MongolianLayerType) getIntent().getSerializableExtra("MongolianLayerType");
        hintText.setText(hintFor(type));
        surfaceView.getHolder().addCallback(this);
        cancelButton.setOnClickListener(this);
        shutterButton.setOnClickListener(this);
    }

    private static String hintFor(MongolianLayerType type) {
        // Checked first because a switch on a null enum throws NullPointerException.
        if (type == null) {
            return "请将拍摄对象置于框内";
        }
        switch (type) {
            case CAR_LEFT_BEFORE:
                return "请拍摄车辆左前方";
            case CAR_RIGHT_AFTER:
                return "请拍摄车辆右后方";
            case CAR_NAMEPLATE:
                return "请拍摄车辆铭牌";
            case CAR_DRIVE:
            default:
                return "请将拍摄对象置于框内";
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Camera.open() returns null when there is no back-facing camera, and throws
            // RuntimeException when the camera cannot be opened. Both cases close the screen.
            camera = Camera.open();
        } catch (RuntimeException e) {
            camera = null;
        }
        if (camera == null) {
            UIUtils.showToast(this, "无法打开相机");
            finish();
            return;
        }
        // Rotates only the preview to portrait. The saved JPEG keeps the sensor orientation, as
        // the class comment says.
        camera.setDisplayOrientation(90);
        // If the surface does not exist yet, this returns and surfaceCreated starts the preview
        // later.
        startPreview();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (camera != null) {
            // The camera is released on every pause and reopened in the next onResume.
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    private void startPreview() {
        // Needing both the camera and the holder makes the start work in either order of onResume
        // and surfaceCreated.
        if (camera == null || surfaceHolder == null) {
            return;
        }
        try {
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceHolder = null;
        if (camera != null) {
            // The preview is stopped before its surface goes away. The camera itself stays open
            // until onPause.
            camera.stopPreview();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.camera_cancel:
                finish();
                break;
            case R.id.camera_shutter:
                // camera is null after onPause, and taking stops a second takePicture while a
                // capture is in progress.
                if (camera != null && !taking) {
                    taking = true;
                    // Only the JPEG callback is supplied. The preview stops on capture, which is
                    // why the failure path calls startPreview again.
                    camera.takePicture(null, null, (data, cam) -> savePicture(data));
                }
                break;
        }
    }

    private void savePicture(byte[] jpeg) {
        // Uses app-specific external storage, and the internal cache when that is unavailable
        // (null).
        File dir = getExternalFilesDir("cache");
        if (dir == null) {
            dir = getCacheDir();
        }
        dir.mkdirs();
        // The millisecond timestamp keeps each shot's file name distinct.
        File file = new File(dir, "camera_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(jpeg);
        } catch (IOException e) {
            e.printStackTrace();
            UIUtils.showToast(this, "保存失败，请重试");
            // Clearing the flag and restarting the preview lets the user shoot again.
            taking = false;
            startPreview();
            return;
        }
        setResult(RESULT_OK, new Intent().putExtra("imagePath", file.getAbsolutePath()));
        finish();
    }
}
