/*
 * Checks the recharge result page, which asks order_search about the order and shows success only
 * when the answer's data is 1.
 */
package com.smart.mdcardealer.wxapi;

import android.content.Intent;
import android.view.View;

import com.smart.mdcardealer.R;
import com.smart.mdcardealer.activity.MoneyJobs;

import org.junit.Test;

import backend.Backend;

import static org.junit.Assert.assertEquals;

public class RechargeStateActivityTest extends MoneyJobs {

    /** The order search decides: data 1 is paid, anything else (the stand-in's own answer, 0) is not. */
    @Test
    public void resultPageForPaidAndUnpaidOrder() {
        signInAnswered(profile(1, true, "12500.00", "3000.00"));
        prefs().edit().putString("pay_source", "recharge").commit();

        // The default order_search answer does not have data 1, so the page reads as failed.
        RechargeStateActivity unpaid = state();
        assertEquals("充值失败!", textOf(unpaid, R.id.result_message));
        assertEquals("余额充值失败，请返回重新充值", textOf(unpaid, R.id.result_detail));

        // Every later state() call gets this answer until a reset.
        Backend.answer("/muc/v6/cardealers/android/v2/order_search/", "{\"errcode\":0,\"errmsg\":\"ok\",\"data\":1}");
        RechargeStateActivity paid = state();
        assertEquals("充值成功!", textOf(paid, R.id.result_message));
        assertEquals("余额充值成功，快去竞价爱车吧～", textOf(paid, R.id.result_detail));
        assertEquals(View.VISIBLE, paid.findViewById(R.id.result_home).getVisibility());
    }

    private static RechargeStateActivity state() {
        RechargeStateActivity page = open(RechargeStateActivity.class,
                new Intent(app(), RechargeStateActivity.class).putExtra("orderId", "R20261201100001"));
        // The message stays empty until the order search is answered, so a non-empty message marks
        // the page as ready.
        waitFor("the order's state", () -> !textOf(page, R.id.result_message).isEmpty());
        return page;
    }
}
