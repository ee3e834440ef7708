/*
 * Checks the buy-request form. The tests cover picking brand and series through the pickers, the
 * converted prices and fields sent on submit, the order of the submit checks with their toasts,
 * and the limits the two price fields keep as text is typed. The first test walks the real pickers
 * from the car hall. The second feeds brand and series through EventBus events, as the pickers
 * would, so each check can be passed one at a time.
 */
package com.smart.mdcardealer.activity;

import android.widget.EditText;
import android.widget.TextView;

import com.smart.mdcardealer.R;
import com.smart.mdcardealer.event.MsgEvent;
import com.smart.mdcardealer.sort.CarSeriesActivity;
import com.smart.mdcardealer.sort.SortActivity;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.Test;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class SendPurchaseActivityTest extends PurchaseJobs {

    /** From the hall, pick brand and series, enter the prices and post the request. */
    @Test
    public void dealerPostsABuyRequest() throws Exception {
        CarHallActivity hall = openHall();
        SendPurchaseActivity send = tapAndOpen(hall.findViewById(R.id.send_purchase_layout), SendPurchaseActivity.class);
        SortActivity brands = tapAndOpen(send.findViewById(R.id.layout_car_select), SortActivity.class);
        waitFor("the brands", () -> screen(brands).contains("奔驰"));
        // row 0 is the hot brands' grid; row 2 is 宝马, the second of the A–Z list
        CarSeriesActivity series = tapAndOpen(row(brands, R.id.rv_brand, 2).findViewById(R.id.car_sort_item), CarSeriesActivity.class);
        waitFor("the series", () -> screen(series).contains("5系"));
        row(series, R.id.rv, 0).performClick();
        // A null started() shows the series picker opened no further screen; it closes and the
        // form shows the pair chosen.
        assertNull(started());                      // a buy request stops at the series
        assertTrue(series.isFinishing());
        assertEquals("宝马 3系", ((TextView) send.findViewById(R.id.et_car_model)).getText().toString());

        ((EditText) send.findViewById(R.id.et_min_price)).setText("15");
        ((EditText) send.findViewById(R.id.et_max_price)).setText("20.5");
        ((EditText) send.findViewById(R.id.et_describe)).setText("无事故");
        send.findViewById(R.id.btn_submit).performClick();
        JSONObject body = sent("/add_purchase/");
        assertEquals("宝马", body.getString("car_brand"));
        assertEquals("3系", body.getString("car_series"));
        // Prices are typed in 万元 and sent in yuan: 15 × 10000 = 150000 and 20.5 × 10000 = 205000.
        assertEquals(150000, body.getInt("min_price"));
        assertEquals(205000, body.getInt("max_price"));
        // Nothing was typed into the phone field, so the mobile sent is the value the form fills
        // in by itself.
        assertEquals("13800138000", body.getString("mobile"));
        assertEquals("无事故", body.getString("describe"));
        waitFor("the form to close", send::isFinishing);
        assertEquals("发布成功", toast());
    }

    /** The checks on submit, in their order, each with its toast; nothing is sent until all pass. */
    @Test
    public void submitChecksEachFieldInTurn() throws Exception {
        certifiedDealer();
        SendPurchaseActivity send = open(SendPurchaseActivity.class);
        EditText min = send.findViewById(R.id.et_min_price), max = send.findViewById(R.id.et_max_price);
        EditText phone = send.findViewById(R.id.et_phone);
        Runnable submit = () -> send.findViewById(R.id.btn_submit).performClick();

        submit.run();
        assertEquals("请选择车型", toast());
        // Each posted MsgEvent sets one choice the way the pickers do, without opening a screen.
        EventBus.getDefault().post(new MsgEvent("宝马", "car_brand"));
        submit.run();
        assertEquals("请选择车系", toast());
        EventBus.getDefault().post(new MsgEvent("3系", "car_series"));
        submit.run();
        assertEquals("请输入最低价格", toast());
        min.setText("20");
        submit.run();
        assertEquals("请输入最高价格", toast());
        // A maximum of 15 under a minimum of 20 fails the comparison check.
        max.setText("15");
        submit.run();
        assertEquals("最高价格不能低于最低价格", toast());
        max.setText("20");
        // The phone field starts filled, so it must be emptied to reach the last check.
        phone.setText("");
        submit.run();
        assertEquals("请输入联系电话", toast());
        // Gives any request still pending time to go out before asserting that no add_purchase
        // request was made.
        settle(200);
        assertNull(Backend.last("/add_purchase/"));
    }

    /** Both price fields: 0.05–999 万元 with two decimals; the submit button follows the field typed last. */
    @Test
    public void priceFieldsKeepTheRange() throws Exception {
        certifiedDealer();
        SendPurchaseActivity send = open(SendPurchaseActivity.class);
        for (int id : new int[]{R.id.et_min_price, R.id.et_max_price}) {
            EditText price = send.findViewById(id);
            price.setText("0.01");
            // 0.01 is under the 0.05 floor, so the field is emptied and the range toast is shown.
            assertEquals("", price.getText().toString());
            assertEquals("价格范围为0.05～999万元", toast());
            price.setText("1000");
            // A value over 999 is cut back rather than emptied: typing 1000 leaves 100, unlike the
            // too-small case.
            assertEquals("100", price.getText().toString());
            price.setText("12.345");
            // Only two decimals are kept, and 12.345 becomes 12.34, truncated rather than rounded.
            assertEquals("12.34", price.getText().toString());
            price.setText("0.05");
            // Both ends of the range, 0.05 and 999, are accepted unchanged.
            assertEquals("0.05", price.getText().toString());
            price.setText("999");
            assertEquals("999", price.getText().toString());
        }
        EditText max = send.findViewById(R.id.et_max_price);
        // After the loop both fields hold 999, so the button is enabled.
        assertTrue(send.findViewById(R.id.btn_submit).isEnabled());
        max.setText("");
        assertFalse(send.findViewById(R.id.btn_submit).isEnabled());
    }
}
