/*
 * Covers the payment-voucher upload for a won wholesale car. Opening the upload screen asks for a
 * signature, a picked photo is sent as a PUT, and submit sends the uploaded image URL with the car
 * id. Submitting before the upload answers only shows a waiting toast, so submitOnceUploaded
 * retries the tap until it gets past that. pickPhoto answers the picker the tap starts.
 */
package com.smart.mdcardealer.activity;

import android.content.Intent;

import androidx.viewpager.widget.ViewPager;

import com.smart.mdcardealer.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CarOrderUpdateActivityTest extends CarJobs {

    /**
     * Runs before every test, ahead of any tap on the add-photo image.
     */
    @Before
    public void grantPhotoPermissions() {
        allowPhotos();
    }

    @Test
    public void paymentVoucherOfAWonCarIsUploadedAndSubmitted() throws Exception {
        CarOrderActivity orders = openFromMain(R.id.rb_me, "我的批发", CarOrderActivity.class);
        ViewPager pager = orders.findViewById(R.id.viewPager);
        tapTextWith(page(pager), "上传资料");
        CarOrderUpdateActivity upload = openNext(CarOrderUpdateActivity.class);
        // The signature request names the voucher event and used car 2, the won car; settle(500)
        // gives its answer time to arrive before a photo is picked.
        assertEquals("event_type=voucher&used_car_id=2", request("/get_android_signature/").body);
        settle(500);

        pickPhoto(upload);
        waitFor("the OSS upload", () -> Backend.requests().stream().anyMatch(r -> r.method.equals("PUT")));
        Backend.Request put = Backend.requests().stream().filter(r -> r.method.equals("PUT")).findFirst().get();
        // The PUT path sits under the app's upload prefix and keeps the picked file's .png
        // extension.
        assertTrue(put.path, put.path.startsWith("/mdcardealer/android/") && put.path.endsWith(".png"));
        submitOnceUploaded(upload);
        // The voucher URL comes from the upload's answer, and car_id 2 is the won car's id.
        assertEquals("{\"voucher_images\":[\"https://img.dealer.example/upload1.png\"],\"car_id\":2}",
                request("/muc/v6/b2b/add_delivery_voucher/").body);
        waitFor("提交成功", () -> "提交成功,请等待审核".equals(toast()));
        assertTrue(upload.isFinishing());

        // After a successful submit, the won tab shows the car as under review.
        orders.findViewById(R.id.success_tab).performClick();
        waitForTextWith(page(pager), "审核中");
    }

    @Test
    public void voucherIsNeededAndARefusedSubmitSaysSo() throws Exception {
        certifiedDealer();
        // Opened directly with the car_id extra, as the order detail does, without going through
        // the list.
        CarOrderUpdateActivity upload = open(CarOrderUpdateActivity.class,
                new Intent(app(), CarOrderUpdateActivity.class).putExtra("car_id", 2));
        request("/get_android_signature/");
        settle(500);
        // Submitting with no photo stops at a toast.
        upload.findViewById(R.id.updateSubmit).performClick();
        assertEquals("请上传付款凭证", toast());

        pickPhoto(upload);
        waitFor("the OSS upload", () -> Backend.requests().stream().anyMatch(r -> r.method.equals("PUT")));
        // A non-zero errcode gives the retry toast, and the screen stays open so the same photo
        // can be resent.
        Backend.answer("/muc/v6/b2b/add_delivery_voucher/", "{\"errcode\": 500, \"errmsg\": \"busy\"}");
        submitOnceUploaded(upload);
        waitFor("提交失败", () -> "提交失败,请重试".equals(toast()));
        assertFalse(upload.isFinishing());

        // Opened from the order detail, in a run where the my-bids list never set its listener.
        Backend.answer("/muc/v6/b2b/add_delivery_voucher/", sample("/muc/v6/b2b/add_delivery_voucher/"));
        // The retry reuses the already uploaded image, so it goes straight to the submit request.
        upload.findViewById(R.id.updateSubmit).performClick();
        waitFor("提交成功", () -> "提交成功,请等待审核".equals(toast()));
        assertTrue(upload.isFinishing());
    }

    /** Taps 提交 until it no longer answers "图片上传中，请稍后", i.e. once the upload's callback gave the image's URL. */
    private static void submitOnceUploaded(CarOrderUpdateActivity upload) {
        waitFor("the upload's answer", () -> {
            // The toast is reset on every round, so toast() reports this tap's answer and not an
            // earlier one.
            ShadowToast.reset();
            upload.findViewById(R.id.updateSubmit).performClick();
            return !"图片上传中，请稍后".equals(toast());
        });
    }

    /** Taps the add-photo image and answers the picker with one image file, as the gallery would. */
    private static void pickPhoto(CarOrderUpdateActivity upload) {
        upload.findViewById(R.id.updatePicImage).performClick();
        // getNextStartedActivityForResult takes the picker intent the tap started; answerPicker
        // replies to it with the image file.
        answerPicker(upload, shadowOf(upload).getNextStartedActivityForResult().intent, photo("voucher.png"));
    }
}
