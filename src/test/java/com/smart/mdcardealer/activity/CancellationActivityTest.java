/*
 * Tests the account-cancellation check screen. `precheck` walks from the settings screen into
 * `CancellationActivity`, waits for the check_account_data request, then waits until its answer is
 * shown. Each test then reads the figures and taps the rows. The default answer gives a clear
 * account whose unregister button opens `Cancellation2Activity`. A test that needs another answer
 * must register it with `Backend.answer` before calling `precheck`, because opening the screen is
 * what sends the request.
 */
package com.smart.mdcardealer.activity;

import android.content.Intent;
import android.view.View;

import com.smart.mdcardealer.AppTest;
import com.smart.mdcardealer.R;

import org.junit.Test;

import java.util.List;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class CancellationActivityTest extends AppTest {

    /** Me tab → settings → cancel account → CancellationActivity, once its check is answered. */
    static CancellationActivity precheck() {
        SystemSetActivity settings = SystemSetJobsTest.settings();
        settings.findViewById(R.id.cancellation_layout).performClick();
        CancellationActivity check = open(CancellationActivity.class, started());
        // The request has to be seen before the wait starts. The wait keys on the sub-account
        // label because that text is filled from the check answer, as both tests assert.
        request("/muc/v6/b2b/check_account_data/");
        waitFor("the account check", () -> texts(check.getWindow().getDecorView()).toString().contains("企业子账号: "));
        return check;
    }

    @Test
    public void clearAccountMayGoOnToUnregister() {
        CancellationActivity check = precheck();
        // `containsAll` checks only that these texts are present, not their order. The zeros come
        // from the default check answer.
        assertTrue(texts(check.getWindow().getDecorView()).containsAll(List.of("账户余额: ¥0.00", "待确认车辆: 0", "企业子账号: 0")));
        assertEquals(View.GONE, check.findViewById(R.id.balance_icon).getVisibility());
        assertTrue(check.findViewById(R.id.unregister_btn).isEnabled());
        check.findViewById(R.id.unregister_btn).performClick();
        assertEquals(Cancellation2Activity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void anAccountWithMoneyCarsOrStaffIsHeldBackAndLinksToThem() {
        // This answer is registered before `precheck`, so the request made on opening gets it. It
        // carries a balance of 12.50, 2 bidding cars, 1 sub-account and `is_can_unregister` set to
        // false, which together turn the balance icon on and the unregister button off.
        Backend.answer("/muc/v6/b2b/check_account_data/", "{\"errcode\":0,\"errmsg\":\"ok\",\"data\":{\"is_can_unregister\":false,"
                + "\"data\":{\"balance\":\"12.50\",\"bidding_car_count\":2,\"sub_account_count\":1}}}");
        CancellationActivity check = precheck();
        assertTrue(texts(check.getWindow().getDecorView()).containsAll(List.of("账户余额: ¥12.50", "待确认车辆: 2", "企业子账号: 1")));
        assertEquals(View.VISIBLE, check.findViewById(R.id.balance_icon).getVisibility());
        assertFalse(check.findViewById(R.id.unregister_btn).isEnabled());

        check.findViewById(R.id.money_layout).performClick();
        assertEquals(MoneyActivity.class.getName(), started().getComponent().getClassName());
        check.findViewById(R.id.deal_layout).performClick();
        Intent deals = started();
        assertEquals(DealActivity.class.getName(), deals.getComponent().getClassName());
        // The deal row passes position 1. The 0 is only the fallback `getIntExtra` returns when
        // the extra is absent, so a missing extra fails this check.
        assertEquals(1, deals.getIntExtra("position", 0));
        check.findViewById(R.id.personal_manager_layout).performClick();
        assertEquals(PersonalManagerActivity.class.getName(), started().getComponent().getClassName());
    }
}
