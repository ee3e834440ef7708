/*
 * Tests the single-transaction screen. The first test reaches it through the statement list,
 * checks that record 2 is requested, and checks that the car row opens the deal screen for car 1.
 * The second test feeds one answer per record type through bill() and compares the five labelled
 * texts each produces.
 */
package com.smart.mdcardealer.activity;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.smart.mdcardealer.R;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MoneyBillActivityTest extends MoneyJobs {

    @Test
    public void statementRowOpensItsTransactionAndItsCar() {
        MoneyActivity money = moneyScreen(profile(1, true, "12500.00", "3000.00"));
        money.findViewById(R.id.detailButton).performClick();
        MoneyDetailActivity detail = openNext(MoneyDetailActivity.class);
        RecyclerView records = detail.findViewById(R.id.money_recycler_view);
        // The statement answer gives three rows; tapping the second row, index 1, is what makes
        // record_id 2 the body sent next.
        waitFor("the records", () -> records.getChildCount() == 3);
        records.getChildAt(1).findViewById(R.id.ll_money_detail).performClick();

        MoneyBillActivity bill = openNext(MoneyBillActivity.class);
        assertEquals("{\"record_id\":2}", request("/cust_account_detail/").body);
        waitFor("the transaction", () -> texts(bill).contains("MD202612010001"));
        List<String> texts = texts(bill);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("-5000.00", "冻结定金", "付款方式", "账户余额",
                "[#10001]", "出价宝马 3系 2019款 325Li M运动套装冻结定金", "2026-12-01 10:00:00")));
        // The mode label and its source are adjacent texts on screen, so the label must be
        // followed directly by its value.
        assertEquals("账户余额", texts.get(texts.indexOf("付款方式") + 1));

        bill.findViewById(R.id.carLayout).performClick();
        Intent car = next(DealDetailActivity.class);
        assertEquals(1, car.getIntExtra("car_id", 0));
        assertEquals("2", car.getStringExtra("type"));
    }

    /** Each record type names its own title, mode label and source; without a mode only a deducted deposit is "-". */
    @Test
    public void recordTypes() {
        // Only the sign-in is needed here, because bill() opens the screen directly by intent with
        // id 9.
        signInAnswered(profile(1, true, "12500.00", "3000.00"));
        assertEquals(Arrays.asList("充值余额", "+100.00", "充值成功", "付款方式", "微信支付"),
                bill("{\"record_type\":\"充值\",\"record_mode\":\"增加\",\"amount\":\"100.00\",\"pay_type\":\"微信支付\"}"));
        assertEquals(Arrays.asList("提现余额", "-200.00", "提现", "到账方式", "银行卡"),
                bill("{\"record_type\":\"提现\",\"record_mode\":\"减少\",\"amount\":\"200.00\",\"withdraw_type\":\"银行卡\"}"));
        // The deducted deposit has no record_mode yet gets a minus sign. The unfrozen deposit,
        // also without a mode, gets no sign, as its 400.00 shows.
        assertEquals(Arrays.asList("扣除定金", "-300.00", "扣除定金", "扣除方式", "冻结定金"),
                bill("{\"record_type\":\"扣除定金\",\"amount\":\"300.00\",\"car_num\":\"7\"}"));
        assertEquals(Arrays.asList("解冻定金", "400.00", "解冻定金", "到账方式", "冻结定金"),
                bill("{\"record_type\":\"解冻定金\",\"amount\":\"400.00\",\"car_num\":\"7\"}"));
    }

    /** Title, amount, type, mode label and source of the transaction with this data. */
    private static List<String> bill(String data) {
        // Each call replaces the transaction answer before opening a fresh screen, so the four
        // calls in recordTypes never see each other's data.
        Backend.answer("/muc/v6/cardealers/v2/cust_account_detail/", "{\"errcode\":0,\"errmsg\":\"ok\",\"data\":" + data + "}");
        MoneyBillActivity bill = open(MoneyBillActivity.class, new Intent(app(), MoneyBillActivity.class).putExtra("id", 9));
        // An empty amount text means the answer has not been bound yet; the wait ends once any
        // amount is shown.
        waitFor("the transaction", () -> !textOf(bill, R.id.amountText).isEmpty());
        return Arrays.asList(textOf(bill, R.id.billTitleText), textOf(bill, R.id.amountText), textOf(bill, R.id.recordTypeText),
                textOf(bill, R.id.modeText), textOf(bill, R.id.payInfoText));
    }
}
