/*
 * Tests the VIN and bank card scanning screen using Robolectric's camera and surface shadows.
 * showPreview fires the surface callbacks by hand, reads the activity's private camera field and
 * checks that it is previewing. frame pushes a zero-filled preview frame through the camera's
 * preview callback. Storage is marked mounted before each test because the screen writes its crop
 * to a file; the second test removes storage to see the screen's toast.
 */
package com.smart.mdcardealer.activity;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.smart.mdcardealer.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BankScanActivityTest extends PublishJobs {

    @Before
    public void storageMounted() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** Android creates the preview surface; the screen then opens the camera and starts the preview. */
    private static Camera showPreview(BankScanActivity scan) throws ReflectiveOperationException {
        SurfaceView surface = scan.findViewById(R.id.surfaceView);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            // Robolectric creates no real surface, so both callbacks are fired by hand, with a
            // 1080×1920 size passed to surfaceChanged.
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, 0, 1080, 1920);
        }
        // The camera is reached only through the activity's private field named camera, so
        // renaming that field breaks this helper.
        Field f = BankScanActivity.class.getDeclaredField("camera");
        f.setAccessible(true);
        Camera camera = (Camera) f.get(scan);
        assertTrue(shadowOf(camera).isPreviewing());
        return camera;
    }

    /** One NV21 preview frame of the camera's preview size. */
    private static void frame(Camera camera) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // NV21 takes width×height luma bytes plus half that again for chroma; a 640×480 preview,
        // for example, gives 460800 bytes.
        shadowOf(camera).invokePreviewCallback(new byte[size.width * size.height * 3 / 2]);
        // The settle lets the activity's handling of the frame, the crop and the OCR call, run
        // before the test checks the result.
        settle(100);
    }

    /**
     * The publish form's scan opens the camera for a VIN; a frame is cropped and sent to OCR. The OCR
     * stand-in can't read it, so the screen keeps scanning and closes itself after 20 s (the VIN is then typed).
     */
    @Test
    public void scanVinFromThePublishForm() throws Exception {
        PublishCarActivity publish = open(PublishCarActivity.class);
        publish.findViewById(R.id.iv_scan).performClick();
        Intent next = started();
        assertEquals("VIN", next.getStringExtra("type"));
        BankScanActivity scan = open(BankScanActivity.class, next);
        Camera camera = showPreview(scan);
        // The crop file is named after the scan type plus "_card.jpg", matching bankCard_card.jpg
        // in the other test.
        File crop = new File(scan.getFilesDir(), "VIN_card.jpg");

        frame(camera);
        assertTrue(crop.length() > 0);
        assertTrue(screen(scan).contains("请对准VIN码"));
        assertFalse(scan.isFinishing());

        // Deleting the crop before the next frame shows that the file is written again, which
        // proves scanning went on after the failed read.
        assertTrue(crop.delete());
        frame(camera);
        assertTrue("after an OCR error the next frame is tried", crop.exists());

        // 18 s of idle time, then 2 more: the screen must still be open after the first and
        // finishing after the second, which places the close between 18 and 20 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(18));
        assertFalse(scan.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(scan.isFinishing());
    }

    /** From the add-bank-card form the scan runs as a bank card scan, and without storage it only says so. */
    @Test
    public void bankCardScanAndNoStorage() throws Exception {
        AddBankCardActivity form = open(AddBankCardActivity.class);
        form.findViewById(R.id.bankCardScanButton).performClick();
        // The add-card form starts the scan for a result, so the intent is taken from the
        // for-result record instead of from started().
        Intent next = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals("bankCard", next.getStringExtra("type"));
        BankScanActivity scan = open(BankScanActivity.class, next);
        Camera camera = showPreview(scan);
        frame(camera);
        assertTrue(screen(scan).contains("银行卡-正面"));
        assertTrue(new File(scan.getFilesDir(), "bankCard_card.jpg").length() > 0);
        assertFalse(scan.isFinishing());

        // The same intent opens a second scan screen after storage is removed; a frame on it must
        // then give the no-storage toast.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        BankScanActivity noCard = open(BankScanActivity.class, next);
        frame(showPreview(noCard));
        assertEquals("没有检测到内存卡", toast());
    }
}
