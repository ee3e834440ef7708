/*
 * Tests the statement screen: balance records, frozen deposits listed by record, and the same
 * deposits grouped by car with each car's records expanded on demand. The second test checks how
 * each record's sign follows record_mode, using rows built by row() in a hand-made answer.
 */
package com.smart.mdcardealer.activity;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.smart.mdcardealer.R;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

import backend.Backend;

import static org.junit.Assert.assertTrue;

public class MoneyDetailActivityTest extends MoneyJobs {

    @Test
    public void statementShowsBalanceRecordsAndFrozenDepositsByRecordAndByCar() {
        MoneyActivity money = moneyScreen(profile(1, true, "12500.00", "3000.00"));
        money.findViewById(R.id.detailButton).performClick();
        MoneyDetailActivity detail = openNext(MoneyDetailActivity.class);
        // The statement is requested with list_type 2, the same extra the balance screen's detail
        // button passes.
        assertTrue(request("/cust_account_records/").body.contains("\"list_type\":\"2\""));
        request("/frozen_amount_list/");
        settle(500);

        List<String> records = texts(detail.findViewById(R.id.money_recycler_view));
        assertTrue(records.toString(), records.containsAll(Arrays.asList("账户充值", "+10000.00", "竞价定金", "[10001]", "-3000.00")));

        // pay_lay switches the screen to the frozen deposits by record, shown in recyclerView
        // rather than money_recycler_view.
        detail.findViewById(R.id.pay_lay).performClick();
        List<String> frozen = texts(detail.findViewById(R.id.recyclerView));
        assertTrue(frozen.toString(), frozen.containsAll(Arrays.asList("出价冻结定金", "-5000.0", "未成交解冻定金", "+5000.0")));

        // switch_button regroups the frozen deposits by car, which sends frozen_amount_car_list.
        detail.findViewById(R.id.switch_button).performClick();
        request("/frozen_amount_car_list/");
        RecyclerView cars = detail.findViewById(R.id.car_recyclerView);
        waitFor("the cars with frozen deposits", () -> cars.getChildCount() == 2);
        assertTrue(texts(cars).contains("冻结中：￥5000.00"));
        // Reset before the expand tap, so the frozen_amount_list request found next is the one for
        // this car and carries its used_car_id.
        Backend.reset();
        cars.getChildAt(0).findViewById(R.id.tv_detail).performClick();
        assertTrue(request("/frozen_amount_list/").body.contains("\"used_car_id\":1"));
        waitFor("the car's frozen records", () -> texts(cars.getChildAt(0)).contains("出价冻结定金"));
        // Once expanded, the row's toggle reads 收起详情.
        assertTrue(texts(cars.getChildAt(0)).contains("收起详情"));
    }

    /** 增加 adds "+", 减少 "-"; without a mode only a deducted deposit gets "-". */
    @Test
    public void recordSigns() {
        signInAnswered(profile(1, true, "12500.00", "3000.00"));
        Backend.answer("/muc/v6/cardealers/android/v2/cust_account_records/", "{\"errcode\":0,\"errmsg\":\"ok\",\"data\":["
                + row(1, "充值成功", "增加", "10.00") + "," + row(2, "已冻结", "减少", "20.00") + ","
                + row(3, "定金被扣除", "", "30.00") + "," + row(4, "已退回", "", "40.00") + "]}");
        MoneyDetailActivity detail = open(MoneyDetailActivity.class, new Intent(app(), MoneyDetailActivity.class));
        RecyclerView records = detail.findViewById(R.id.money_recycler_view);
        waitFor("the records", () -> texts(records).contains("已退回"));
        List<String> texts = texts(records);
        // Row 3, status 定金被扣除 with no mode, must read -30.00, while row 4, also without a mode,
        // stays an unsigned 40.00, which the next assertion pins down.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("+10.00", "-20.00", "-30.00", "40.00")));
        assertTrue(texts.toString(), !texts.contains("+40.00") && !texts.contains("-40.00"));
    }

    /**
     * Builds one record row whose record_type is 类型 plus the id and whose car fields are empty
     * strings; an empty mode is sent as record_mode "".
     */
    private static String row(int id, String status, String mode, String amount) {
        return "{\"id\":" + id + ",\"status\":\"" + status + "\",\"record_type\":\"类型" + id + "\",\"record_mode\":\"" + mode
                + "\",\"amount\":\"" + amount + "\",\"create_time\":\"2026-12-01 10:00:00\",\"car_num\":\"\",\"b2b_car_id\":\"\",\"used_car_id\":\"\"}";
    }
}
