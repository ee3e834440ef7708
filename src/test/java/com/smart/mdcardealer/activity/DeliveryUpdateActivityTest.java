/*
 * Covers the transfer-document form reached from the upload tab. The form loads the car's stored
 * voucher pictures and audit remark and lets the user delete and add pictures. Each added picture
 * is uploaded to OSS, and submit then sends the list of urls for review. The url helper reads the
 * form's private picList by reflection to tell when an upload has finished, and pick clicks the
 * add cell and answers the picture selector. The second test holds the backend's request-log lock
 * so that an upload stays pending while submit is tried.
 */
package com.smart.mdcardealer.activity;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.smart.mdcardealer.AppTest;
import com.smart.mdcardealer.R;
import com.smart.mdcardealer.data.PublishPicData;
import com.smart.mdcardealer.fragment.DeliveryUploadFragment;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.List;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Upload the transfer-of-ownership documents of a car. */
public class DeliveryUpdateActivityTest extends AppTest {

    @Test
    public void uploadTabFormAddsAPictureThroughOssAndSubmitsAllForReview() throws Exception {
        DeliveryManagerActivity manager = follow(meRow(R.id.deliveryManagerLayout), DeliveryManagerActivity.class);
        DeliveryUploadFragment tab = fragment(manager, DeliveryUploadFragment.class);
        waitForText(tab.getView(), "上传资料").performClick();
        DeliveryUpdateActivity form = follow(started(), DeliveryUpdateActivity.class);
        View root = form.getWindow().getDecorView();
        waitForText(root, "交车照片不清晰，请重新上传");
        assertTrue(texts(root).contains("[1001]宝马 3系 2019款 325Li M运动套装"));
        RecyclerView pics = form.findViewById(R.id.picRecyclerView);
        // Two pictures already on file plus the trailing add cell make three adapter items.
        waitFor("the two pictures on file and the add button", () -> pics.getAdapter().getItemCount() == 3);
        settle(100);
        // Deleting child 1 removes the second stored picture; the first one stays and is submitted
        // first below.
        pics.getChildAt(1).findViewById(R.id.iv_delete).performClick();
        settle(100);
        // One kept picture plus the add cell leaves two items.
        assertEquals(2, pics.getAdapter().getItemCount());

        pick(form, pics);
        // The newly picked picture sits at picList index 1, after the kept one, and gets a url
        // once its upload is answered.
        waitFor("the picture's OSS url", () -> url(form, 1) != null);
        form.findViewById(R.id.submitButton).performClick();

        String body = request("/add_delivery_voucher/").body;
        assertTrue(body, body.contains("\"used_car_id\":1"));
        // Urls are submitted in list order: the kept picture's url first, then the new upload's
        // url.
        assertTrue(body, body.contains("[\"https://img.dealer.example/voucher1.png\",\"https://img.dealer.example/upload1.png\"]"));
        waitFor("the form to close", form::isFinishing);
        assertEquals("提交成功,请等待审核", toast());
        // After the submit, the upload tab is refreshed, and its first row is now a different car,
        // the one with id 2.
        assertEquals("大众 帕萨特 2018款 330TSI 豪华版", DeliveryManagerActivityTest.row(tab, 0).get(0));
        tap(tab.getView(), "大众 帕萨特 2018款 330TSI 豪华版");
        assertEquals(2, started().getIntExtra("car_id", 0));
    }

    @Test
    public void submitChecksPicturesAndReportsAFailedSubmit() throws Exception {
        // An empty audit remark and no stored images keep the remark block hidden and leave only
        // the add cell in the picture list.
        Backend.answer("/muc/v6/cardealers/v1/get_delivery_voucher/",
                "{\"errcode\":0,\"errmsg\":\"ok\",\"data\":{\"audit_remark\":\"\",\"voucher_images\":[]}}");
        certifiedDealer();
        DeliveryUpdateActivity form = open(DeliveryUpdateActivity.class, new Intent(app(), DeliveryUpdateActivity.class)
                .putExtra("car_id", 1).putExtra("car_num", 1001).putExtra("carDesc", "宝马 3系"));
        // Waiting for the signature and voucher requests, then settling, lets the form finish
        // loading before anything is checked.
        request("/get_android_signature/");
        request("/get_delivery_voucher/");
        settle(200);
        assertEquals(View.GONE, form.findViewById(R.id.remarkLayout).getVisibility());
        View submit = form.findViewById(R.id.submitButton);
        submit.performClick();
        // With no pictures, submit is refused with a prompt to upload the documents.
        assertEquals("请上传过户资料", toast());

        // The stand-in logs a request before it answers it: while the test holds its log, the upload cannot finish.
        RecyclerView pics = form.findViewById(R.id.picRecyclerView);
        Field log = Backend.class.getDeclaredField("REQUESTS");
        log.setAccessible(true);
        // REQUESTS is the backend's private static log. Synchronizing on that same object blocks
        // the upload's request, so the picked picture keeps a null url while submit is tried.
        synchronized (log.get(null)) {
            pick(form, pics);
            submit.performClick();
            // A submit made while an upload is still pending is refused with a please-wait
            // message.
            assertEquals("图片上传中，请稍后", toast());
        }
        waitFor("the picture's OSS url", () -> url(form, 0) != null);
        // Neither refused submit reached the add-voucher endpoint.
        assertNull(Backend.last("/add_delivery_voucher/"));

        // A non-zero errcode on submit shows the failure toast and keeps the form open for another
        // try.
        Backend.answer("/muc/v6/cardealers/v1/add_delivery_voucher/", "{\"errcode\":1,\"errmsg\":\"车辆状态已变更\"}");
        submit.performClick();
        waitFor("the failure toast", () -> "提交失败,请重试".equals(toast()));
        assertTrue(!form.isFinishing());
    }

    /** Taps the add button and answers the picture selector with one picture file. */
    private static void pick(DeliveryUpdateActivity form, RecyclerView pics) {
        // The add cell is the last child, so this clicks it whatever the number of pictures shown.
        pics.getChildAt(pics.getChildCount() - 1).findViewById(R.id.iv_memberAdd).performClick();
        // The picker is started for a result, and answerPicker answers that same intent with one
        // picture file.
        answerPicker(form, shadowOf(form).getNextStartedActivityForResult().intent, photo("transfer.png"));
    }

    /** The uploaded url of the form's picture at that index, or null while it uploads. */
    @SuppressWarnings("unchecked")
    private static String url(DeliveryUpdateActivity form, int index) {
        try {
            Field f = DeliveryUpdateActivity.class.getDeclaredField("picList");
            f.setAccessible(true);
            List<PublishPicData> list = (List<PublishPicData>) f.get(form);
            // An index past the list's end also yields null, so waiting on the url covers the
            // picture not yet being added as well.
            return list.size() > index ? list.get(index).getUrl() : null;
        } catch (ReflectiveOperationException e) {
            // A missing or renamed field fails the test as an assertion instead of a checked
            // exception.
            throw new AssertionError(e);
        }
    }
}
