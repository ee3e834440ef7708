package com.smart.mdcardealer.activity;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.widget.PopupWindow;

import com.smart.mdcardealer.R;
import com.smart.mdcardealer.camera.CameraActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WithdrawalActivityTest extends MoneyJobs {

    /** The whole balance, the bank card and licence photos through OSS, the payee and invoice fields. */
    @Test
    public void withdrawTheWholeBalance() {
        // The 12500.00 given here is the balance the form later shows and sends as the amount,
        // because only the full sum can be withdrawn.
        MoneyActivity money = moneyScreen(profile(1, true, "12500.00", "3000.00"));
        money.findViewById(R.id.withdrawButton).performClick();
        WithdrawalActivity form = openNext(WithdrawalActivity.class);
        // The form fetches an upload signature when it opens; waiting for it and then settling
        // leaves the form ready to upload images.
        request("/get_android_signature/");
        settle(300);
        List<String> texts = texts(form);
        // The message is the whole text list, so a failure shows what was on screen.
        assertTrue(texts.toString(), texts.contains("12500.00") && texts.contains("注:仅支持全额提现"));

        form.findViewById(R.id.bank_card_image).performClick();
        // Tapping the bank card image opens a popup with album and camera choices; here the album
        // choice is taken.
        PopupWindow from = shadowOf(app()).getLatestPopupWindow();
        from.getContentView().findViewById(R.id.tv_popup_from_album).performClick();
        pick(form, "bank_card.png");
        form.findViewById(R.id.license_image).performClick();
        pick(form, "licence.png");

        type(form, R.id.card_number, "6222020200112233445");
        type(form, R.id.bank_name, "中国工商银行北京分行");
        type(form, R.id.holder_name, "王磊");
        type(form, R.id.holder_license, "11010519491231002X");
        type(form, R.id.holder_mobile, "13800138000");
        type(form, R.id.company_name, "北京鑫源二手车行");
        type(form, R.id.tax_id, "91110000MA01234567");
        // The card number is shown in groups of four, e.g. 6222020200112233445 as 6222 0202 0011
        // 2233 445, while the request body keeps it ungrouped.
        assertTrue(texts(form).contains("6222 0202 0011 2233 445"));
        form.findViewById(R.id.submit).performClick();

        // Values are form-encoded in the form's field order, with amount last as the whole
        // balance. Both image fields carry the URL their upload returned, which is the same URL in
        // this test.
        assertEquals("card_img=https%3A%2F%2Fimg.dealer.example%2Fupload1.png&card_no=6222020200112233445"
                        + "&card_bank=%E4%B8%AD%E5%9B%BD%E5%B7%A5%E5%95%86%E9%93%B6%E8%A1%8C%E5%8C%97%E4%BA%AC%E5%88%86%E8%A1%8C"
                        + "&card_holder=%E7%8E%8B%E7%A3%8A&card_holder_id_card=11010519491231002X&card_holder_mobile=13800138000"
                        + "&license_img=https%3A%2F%2Fimg.dealer.example%2Fupload1.png"
                        + "&company_name=%E5%8C%97%E4%BA%AC%E9%91%AB%E6%BA%90%E4%BA%8C%E6%89%8B%E8%BD%A6%E8%A1%8C"
                        + "&tax_id=91110000MA01234567&amount=12500.00",
                request("/add_cust_withdrawal_record/").body);
        // A successful answer finishes the form and shows the wait-for-review toast.
        waitFor("the answer", form::isFinishing);
        assertEquals("发起提现成功,请等待审核", toast());
    }

    /** The bank card photo taken with the app's camera screen, kept in the media store and uploaded from there. */
    @Test
    public void bankCardPhotoByCamera() {
        Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
        signInAnswered(profile(1, true, "12500.00", "3000.00"));
        WithdrawalActivity form = open(WithdrawalActivity.class);
        request("/get_android_signature/");
        settle(300);
        form.findViewById(R.id.bank_card_image).performClick();
        shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_popup_from_camera).performClick();
        // The camera screen is opened for the bank card with the CAR_DRIVE overlay.
        Intent shoot = next(CameraActivity.class);
        assertEquals(CameraActivity.MongolianLayerType.CAR_DRIVE, shoot.getSerializableExtra("MongolianLayerType"));

        CameraActivity camera = open(CameraActivity.class, shoot);
        camera.findViewById(R.id.camera_shutter).performClick();
        waitFor("the photo", camera::isFinishing);
        // Robolectric does not pass results between activities on its own, so the camera's result
        // code and intent are given to the form with the same request intent.
        shadowOf(form).receiveResult(shoot, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        // The camera photo is uploaded as a PUT whose path ends in .jpg.
        waitFor("the upload", () -> Backend.requests().stream().anyMatch(r -> r.method.equals("PUT") && r.path.endsWith(".jpg")));
        settle(500);
        // The licence is still missing, so submit stops with a toast asking for it.
        form.findViewById(R.id.submit).performClick();
        assertEquals("请上传营业执照", toast());
    }

    /** The device's media store, as far as MediaStore.Images.Media.insertImage and the upload use it. */
    public static class MediaStoreStandIn extends ContentProvider {
        /**
         * The one file behind every URI: insert sets it and openFile opens it.
         */
        private File file;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Every insert uses the same cache file and returns the same URI, so one image at a
            // time is kept.
            file = new File(getContext().getCacheDir(), "media_1.jpg");
            return Uri.parse("content://media/external/images/media/1");
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // A mode containing w opens the file read-write, truncated and created if missing; any
            // other mode opens it read-only.
            return ParcelFileDescriptor.open(file, mode.contains("w")
                    ? ParcelFileDescriptor.parseMode("rwt") | ParcelFileDescriptor.MODE_CREATE : ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // Reports one row changed for any update; delete reports none and query returns no
            // cursor.
            return 1;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return null;
        }
    }
}
