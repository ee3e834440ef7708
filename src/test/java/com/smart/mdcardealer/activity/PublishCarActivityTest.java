/*
 * Tests the publish form for a new car and for editing one: photo upload to OSS, the order of the
 * form's field checks, the VIN lookup, mileage limits, photo reordering and the overflow sheet.
 * Helpers from PublishJobs sign for OSS, pick and upload photos, and fill the form, and each test
 * reads the JSON that save or commit sent. Save posts car_add and goes to the garage. Commit also
 * posts garage_edit with status ASSESSING for the car's id.
 */
package com.smart.mdcardealer.activity;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.smart.mdcardealer.R;
import com.smart.mdcardealer.sort.CarModelActivity;
import com.smart.mdcardealer.sort.CarSeriesActivity;
import com.smart.mdcardealer.sort.SortActivity;
import com.smart.mdcardealer.utils.TimeUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.Backend;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class PublishCarActivityTest extends PublishJobs {

    /** The centre button, a photo uploaded to OSS, the form filled, saved to the garage. */
    @Test
    public void publishFromCentreButtonUploadsPhotoAndSaves() throws Exception {
        MainActivity main = open(MainActivity.class);
        // Clearing the starts the Home tab made means the next started() is the one the centre
        // button causes.
        startedAll(); // the Home tab's own starts
        main.findViewById(R.id.publish_car).performClick();
        PublishCarActivity publish = open(PublishCarActivity.class, started());
        signed(publish);
        File photo = photo("car1.jpg");
        pickPhotos(publish, photo);
        uploaded(publish);

        Backend.Request put = Backend.last(".jpg");
        assertEquals("PUT", put.method);
        // The upload path must be /android/, eight digits, a word-character name and .jpg, and the
        // bytes stored under it must equal the picked file's.
        assertTrue(put.path, put.path.matches(".*/android/\\d{8}/\\w+\\.jpg"));
        assertArrayEquals(Files.readAllBytes(photo.toPath()), Backend.upload(put.path));
        // The grid keeps one cell beyond the photos, so one photo shows two cells, and no photos
        // show one, as the failed-upload test checks.
        assertEquals(2, ((RecyclerView) publish.findViewById(R.id.rv_pic)).getChildCount());

        fillForm(publish);
        publish.findViewById(R.id.btn_save).performClick();
        JSONObject sent = sent("/cardealers/b2b/android/car_add/");
        JSONObject image = sent.getJSONArray("images").getJSONObject(0);
        // The url comes from the upload's answer, not from the local file name, and the first
        // image is ranked 0.
        assertEquals("https://img.dealer.example/upload1.png", image.getString("url"));
        assertEquals(0, image.getInt("rank"));
        // Thirteen sent fields joined with "|" are compared in one assertion; register_time must
        // be the current month from TimeUtils.
        assertEquals("LFV3A28K8L3000021|奥迪|A4L|2020款 40 TFSI 时尚动感型|" + TimeUtils.getCurrentMonth()
                        + "|38000|北京|杭州|2.0T|1|国六|自动|黑色",
                String.join("|", sent.getString("vin"), sent.getString("brand"), sent.getString("series"),
                        sent.getString("model"), sent.getString("register_time"), sent.get("miles").toString(),
                        sent.getString("location"), sent.getString("region"), sent.getString("displacement"),
                        sent.get("transfer_count").toString(), sent.getString("exhaust_emission"),
                        sent.getString("gearbox"), sent.getString("paint_color")));
        waitFor("the saved toast", () -> "保存成功".equals(toast()));
        assertEquals(CarAllGarageActivity.class.getName(), started().getComponent().getClassName());
        assertTrue(publish.isFinishing());
    }

    /** Commit adds the car, then sends it for valuation (garage_edit ASSESSING) with the id the add answered. */
    @Test
    public void commitSendsTheNewCarForValuation() throws Exception {
        PublishCarActivity publish = open(PublishCarActivity.class);
        signed(publish);
        pickPhotos(publish, photo("car1.jpg"));
        uploaded(publish);
        fillForm(publish);
        publish.findViewById(R.id.btn_commit).performClick();
        // car_add must be answered before garage_edit goes out, since the edit carries the id from
        // that answer.
        request("/cardealers/b2b/android/car_add/");
        JSONObject edit = sent("/cardealers/b2b/android/garage_edit/");
        assertEquals("21", edit.getString("car_id"));
        assertEquals("ASSESSING", edit.getString("status"));
        waitFor("the published toast", () -> "发布成功".equals(toast()));
        assertEquals(CarAllGarageActivity.class.getName(), started().getComponent().getClassName());
    }

    /** Editing (car_id, as the in-stock list opens it): prefilled from car_detail, VIN locked, car_edit then valuation. */
    @Test
    public void editPrefillsTheCarLocksItsVinAndCommits() throws Exception {
        Intent intent = new Intent(app(), PublishCarActivity.class).putExtra("car_id", 21);
        PublishCarActivity publish = open(PublishCarActivity.class, intent);
        request("/cardealers/b2b/android/car_detail/");
        // Waiting for the VIN text shows that the car_detail answer has been bound to the form.
        waitFor("the car's details", () -> screen(publish).contains("LFV3A28K8L3000021"));
        // Mileage is shown as 3.80 in 万 km, while the commit later sends 38000, so the form
        // converts by a factor of 10000 each way.
        assertTrue(screen(publish), screen(publish).contains("奥迪 A4L 2020款 40 TFSI 时尚动感型, 上牌时间, 2020-05, 表显里程, 3.80, "
                + "车辆所在地, 北京, 上牌地区, 北京市朝阳区, 排量, 2.0T, 过户次数, 0, 排放标准, 国六"));
        assertEquals(3, photos(publish).size());
        // Filling in a known car's VIN must not trigger the VIN lookup.
        assertNull(Backend.last("/get_car_info_by_vin/"));

        publish.findViewById(R.id.et_vin).performClick();
        assertEquals("车架号不可更改", toast());
        // In edit mode the VIN field only raises a toast when tapped and cannot take focus.
        assertFalse(publish.findViewById(R.id.et_vin).isFocusable());

        chooseColour(publish, "白色");
        publish.findViewById(R.id.btn_commit).performClick();
        JSONObject sent = sent("/cardealers/b2b/android/car_edit/");
        assertEquals(21, sent.getInt("car_id"));
        assertEquals(38000, sent.getInt("miles"));
        assertEquals(0, sent.getInt("transfer_count"));
        assertEquals("白色", sent.getString("paint_color"));
        JSONArray images = sent.getJSONArray("images");
        assertEquals("https://img.dealer.example/car4.png", images.getJSONObject(0).getString("url"));
        // The three prefilled photos are all sent back, with car4.png first.
        assertEquals(3, images.length());
        assertEquals("ASSESSING", sent("/cardealers/b2b/android/garage_edit/").getString("status"));
        waitFor("the published toast", () -> "发布成功".equals(toast()));
    }

    /** Save checks the form in this order, one toast at a time, and sends nothing until all pass. */
    @Test
    public void saveChecksTheFormInOrder() throws Exception {
        // The VIN lookup answers with an empty brand, series and model, so these must still be
        // chosen by hand, which gives the later car-model toasts.
        Backend.answer("/muc/v6/customer/v1/get_car_info_by_vin/",
                "{\"errcode\":0,\"errmsg\":\"ok\",\"data\":{\"car_info\":{\"brand\":\"\",\"series\":\"\",\"model\":\"\"}}}");
        PublishCarActivity publish = open(PublishCarActivity.class);
        List<String> toasts = new ArrayList<>();
        // Each save records the toast it causes, so the list shows the order in which the checks
        // fail, one new toast per step.
        Runnable save = () -> {
            publish.findViewById(R.id.btn_save).performClick();
            toasts.add(toast());
        };
        save.run();
        signed(publish);
        pickPhotos(publish, photo("car1.jpg"));
        uploaded(publish);
        save.run();
        type(publish, R.id.et_displacement, "1.5L");
        save.run();
        publish.findViewById(R.id.et_transfer_count).performClick();
        dialog().findViewById(R.id.tv_select).performClick();
        save.run();
        publish.findViewById(R.id.et_exhaust).performClick();
        dialog().findViewById(R.id.tv_select).performClick();
        save.run();
        // An empty VIN and a 16-character VIN both fail the VIN check, which is why its toast
        // appears twice.
        type(publish, R.id.et_vin, "LFV3A28K8L300002");
        save.run();
        type(publish, R.id.et_vin, "LFV3A28K8L3000021");
        request("/get_car_info_by_vin/");
        settle(300);
        save.run();

        // Before any model is chosen, the register-time picker refuses with the model toast,
        // adding it to the list without a save.
        publish.findViewById(R.id.et_car_register_time).performClick();
        toasts.add(toast());
        Intent model = chooseBrandAndSeries(publish, "宝马", "3系");
        publish.findViewById(R.id.et_car_register_time).performClick();
        dialog().findViewById(R.id.tv_select).performClick();
        save.run();
        type(publish, R.id.et_miles, "5");
        save.run();
        chooseCity(publish, R.id.et_location, "北京");
        save.run();
        chooseCity(publish, R.id.et_region, "北京");
        save.run();
        // The model page was left unopened, so the save after choosing the region still fails on
        // the model; opening it now and picking one leaves only the colour missing.
        CarModelActivity models = open(CarModelActivity.class, model);
        waitFor("the models", () -> screen(models).contains("2020款 325Li M运动套装"));
        tap(models, "2020款 325Li M运动套装");
        save.run();
        // Even with only the colour missing, nothing has been posted to car_add.
        assertNull(Backend.last("/car_add/"));
        chooseColour(publish, "灰色");
        save.run();

        // 请选择车辆型号 appears twice: once from the register-time tap and once from the save after the
        // region, while the model is still empty.
        assertEquals(Arrays.asList("请上传车辆图片", "请填写排量", "请选择过户次数", "请选择排放标准", "请输入正确的VIN码",
                "请输入正确的VIN码", "请选择上牌时间", "请选择车辆型号", "请输入行驶里程", "请选择车辆所在地", "请选择车辆归属地",
                "请选择车辆型号", "请选择车身颜色"), toasts.subList(0, 13));
        JSONObject sent = sent("/car_add/");
        // Miles typed as 5 are sent as 50000, the 万 km value times 10000.
        assertEquals("宝马 3系 2020款 325Li M运动套装 50000", sent.getString("brand") + " " + sent.getString("series") + " "
                + sent.getString("model") + " " + sent.getInt("miles"));
        // No gearbox was chosen, so the key is left out of the body rather than sent empty.
        assertFalse(sent.has("gearbox"));
    }

    /** Taps the car field and picks a brand and a series; returns the model page it opens, left unanswered. */
    private static Intent chooseBrandAndSeries(PublishCarActivity publish, String brand, String series) {
        publish.findViewById(R.id.et_car_name).performClick();
        SortActivity brands = open(SortActivity.class, started());
        waitFor("the brands", () -> screen(brands).contains(brand));
        tap(brands, brand);
        CarSeriesActivity seriesPage = open(CarSeriesActivity.class, started());
        waitFor("the series", () -> screen(seriesPage).contains(series));
        tap(seriesPage, series);
        // The model page's intent is returned unopened, which keeps the model empty for the checks
        // the caller runs in between.
        return started();
    }

    /** A 17-character VIN on a new car looks the car up and checks it; a known VIN offers its detail page. */
    @Test
    public void vinOf17CharactersIsLookedUpAndChecked() throws Exception {
        // check_vin answers with a car_id, which makes the VIN a known car and shows the detail
        // link.
        Backend.answer("/muc/v6/cardealers/b2b/android/check_vin/", "{\"errcode\":0,\"errmsg\":\"ok\",\"data\":{\"car_id\":\"21\"}}");
        PublishCarActivity publish = open(PublishCarActivity.class);
        type(publish, R.id.et_vin, "LFV3A28K8L300002");
        // With 16 characters the counter reads 16/17, no check_vin is sent, and the known-car link
        // stays hidden.
        settle(300);
        assertTrue(screen(publish).contains("VIN码(16/17)"));
        assertNull(Backend.last("/check_vin/"));
        assertEquals(View.GONE, publish.findViewById(R.id.layout_car_detail).getVisibility());

        type(publish, R.id.et_vin, "LFV3A28K8L3000021");
        // The seventeenth character sends get_car_info_by_vin with the VIN as a form body, and
        // then check_vin.
        assertEquals("vin=LFV3A28K8L3000021", request("/get_car_info_by_vin/").body);
        request("/check_vin/");
        waitFor("the known car's link", () -> publish.findViewById(R.id.layout_car_detail).getVisibility() == View.VISIBLE);
        assertTrue(screen(publish).contains("奥迪 A4L 2020款 40 TFSI 时尚动感型"));
        tap(publish, "查看车辆详情");
        Intent detail = started();
        assertEquals(CarDetailDealerActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(21, detail.getIntExtra("car_id", -1));
        assertEquals("car_garage", detail.getStringExtra("type"));
    }

    /** Mileage is typed in 万 km: at most 9999 and two decimals; a two-decimal value under 0.01 is cleared. */
    @Test
    public void mileageIsCappedAt9999WithTwoDecimals() {
        PublishCarActivity publish = open(PublishCarActivity.class);
        // Each case is the typed text and then the expected field text: 12345 is cut to 1234 at
        // the cap, 3.456 keeps two decimals, 0.00 is cleared, and 9999.99 is kept.
        String[][] cases = {{"12345", "1234"}, {"3.456", "3.45"}, {"0.00", ""}, {"9999.99", "9999.99"}};
        for (String[] c : cases) {
            type(publish, R.id.et_miles, c[0]);
            assertEquals(c[0], c[1], ((android.widget.TextView) publish.findViewById(R.id.et_miles)).getText().toString());
        }
    }

    /** Without STS credentials photos are refused ("加载失败，请重试") and the signature asked again; none is uploaded. */
    @Test
    public void photosWaitForTheOssSignature() throws Exception {
        // An empty Credentials object gives no STS credentials, so picked photos cannot be
        // uploaded.
        Backend.answer("/muc/v6/customer/v1/get_android_signature/", "{\"errcode\":0,\"errmsg\":\"ok\",\"Credentials\":{}}");
        PublishCarActivity publish = open(PublishCarActivity.class);
        request("/get_android_signature/");
        settle(300);
        // Reset after the first signature request, so the one found below must be the second, sent
        // when the photo is refused.
        Backend.reset();
        pickPhotos(publish, photo("car1.jpg"));
        assertEquals("加载失败，请重试", toast());
        request("/get_android_signature/");
        assertEquals(0, photos(publish).size());
        assertTrue(Backend.requests().stream().noneMatch(r -> r.method.equals("PUT")));
    }

    /** A photo the upload fails on is dropped from the grid. */
    @Test
    public void photoThatFailsToUploadIsDropped() throws Exception {
        PublishCarActivity publish = open(PublishCarActivity.class);
        signed(publish);
        // gone.jpg is only a path in the cache directory and is never created, so its upload
        // fails.
        pickPhotos(publish, new File(app().getCacheDir(), "gone.jpg"));
        // The photo shows at once and is dropped only when its upload fails, so the count goes
        // from one to none.
        assertEquals(1, photos(publish).size());
        waitFor("the failed photo dropped", () -> photos(publish).isEmpty());
        settle(50);
        // With no photos left, the grid still holds its one extra cell.
        assertEquals(1, ((RecyclerView) publish.findViewById(R.id.rv_pic)).getChildCount());
    }

    /** The drag callback ItemTouchHelper reports moves to, found on the grid it was attached to. */
    private static ItemTouchHelper.Callback dragOf(RecyclerView grid) throws ReflectiveOperationException {
        // Attaching an ItemTouchHelper to a RecyclerView adds it as an item decoration, so it is
        // read back as decoration 0; its callback field is private and is read by reflection.
        ItemTouchHelper helper = (ItemTouchHelper) grid.getItemDecorationAt(0);
        Field f = ItemTouchHelper.class.getDeclaredField("mCallback");
        f.setAccessible(true);
        return (ItemTouchHelper.Callback) f.get(helper);
    }

    /** A long-press drag in the grid reorders the photos; what is sent follows the new order and ranks. */
    @Test
    public void dragReordersThePhotos() throws Exception {
        PublishCarActivity publish = open(PublishCarActivity.class);
        signed(publish);
        pickPhotos(publish, photo("a.jpg"), photo("b.jpg"), photo("c.jpg"));
        uploaded(publish);
        RecyclerView grid = publish.findViewById(R.id.rv_pic);
        ItemTouchHelper.Callback drag = dragOf(grid);
        RecyclerView.ViewHolder first = grid.findViewHolderForAdapterPosition(0);
        // Moving the first photo onto position 2 and ending the drag with clearView turns a, b, c
        // into b, c, a, and ranks follow the new order: b 0, c 1, a 2.
        drag.onMove(grid, first, grid.findViewHolderForAdapterPosition(2));
        drag.clearView(grid, first);
        fillForm(publish);
        publish.findViewById(R.id.btn_save).performClick();
        JSONArray images = sent("/car_add/").getJSONArray("images");
        StringBuilder order = new StringBuilder();
        for (int i = 0; i < images.length(); i++) {
            // Only the file name after the last slash of each path is kept, followed directly by
            // its rank.
            String path = images.getJSONObject(i).getString("path");
            order.append(path.substring(path.lastIndexOf('/') + 1)).append(images.getJSONObject(i).getInt("rank")).append(' ');
        }
        assertEquals("b.jpg0 c.jpg1 a.jpg2 ", order.toString());
    }

    /** Past 8 photos the 8th cell shows "+N" and opens all photos in a sheet; deleting there drops exactly one. */
    @Test
    public void morePhotosOpenInASheetWhereOneCanBeDeleted() throws Exception {
        PublishCarActivity publish = open(PublishCarActivity.class);
        signed(publish);
        File[] files = new File[10];
        for (int i = 0; i < files.length; i++) {
            files[i] = photo("p" + i + ".jpg");
        }
        pickPhotos(publish, files);
        uploaded(publish);
        RecyclerView grid = publish.findViewById(R.id.rv_pic);
        settle(100);
        // Ten photos show as eight photo cells plus the extra cell, nine in all, and the eighth
        // cell's +2 counts the 10 - 8 photos not shown.
        assertEquals(9, grid.getChildCount());
        View eighth = grid.findViewHolderForAdapterPosition(7).itemView;
        assertEquals("+2", ((android.widget.TextView) eighth.findViewById(R.id.tv_more)).getText().toString());
        eighth.findViewById(R.id.iv_advice).performClick();
        settle(100);
        RecyclerView sheet = dialog().findViewById(R.id.recyclerview);
        // The sheet lists all ten photos plus one more item, eleven in all.
        assertEquals(11, sheet.getAdapter().getItemCount());
        sheet.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_delete).performClick();
        settle(100);
        // Deleting the sheet's first item leaves nine photos and ten sheet items, and the grid's
        // counter drops to +1, that is 9 - 8.
        assertEquals(9, photos(publish).size());
        assertEquals(10, sheet.getAdapter().getItemCount());
        assertEquals("+1", ((android.widget.TextView) grid.findViewHolderForAdapterPosition(7).itemView.findViewById(R.id.tv_more)).getText().toString());
    }
}
