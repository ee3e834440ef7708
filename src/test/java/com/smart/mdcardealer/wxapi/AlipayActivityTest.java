/*
 * Checks the payment result page for the recharge and deal sources. pay() stores the source in
 * prefs, submits a recharge of 100, and opens the result page with the intent that the pay plugin
 * starts. Whether the page reads as paid follows the result set on the plugin.
 */
package com.smart.mdcardealer.wxapi;

import android.view.View;
import android.widget.EditText;

import com.gnete.upbc.cashier.GnetePayPlugin;
import com.smart.mdcardealer.R;
import com.smart.mdcardealer.activity.MoneyJobs;
import com.smart.mdcardealer.activity.RechargeActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class AlipayActivityTest extends MoneyJobs {

    /** Only "支付成功" reads as paid; a recharge then offers the balance and home, a deal payment no home. */
    @Test
    public void resultPageForPaidAndUnpaid() {
        signInAnswered(profile(1, true, "12500.00", "3000.00"));

        // No result has been set on the plugin yet, so this payment reads as failed.
        AlipayActivity unpaid = pay("recharge");
        assertEquals("充值失败!", textOf(unpaid, R.id.result_message));
        assertEquals("余额充值失败，请返回重新充值", textOf(unpaid, R.id.result_detail));

        GnetePayPlugin.setResultForTests("0", "支付成功");
        AlipayActivity paid = pay("recharge");
        assertEquals("充值成功!", textOf(paid, R.id.result_message));
        assertEquals("查看余额", textOf(paid, R.id.result_close));
        assertEquals(View.VISIBLE, paid.findViewById(R.id.result_home).getVisibility());

        // A deal payment still shows 充值成功!, but offers no way home.
        AlipayActivity dealPaid = pay("deal");
        assertEquals("充值成功!", textOf(dealPaid, R.id.result_message));
        assertEquals(View.GONE, dealPaid.findViewById(R.id.result_home).getVisibility());
    }

    /** A WeChat recharge of 100 from this source, and the result page the pay plugin returns to. */
    private static AlipayActivity pay(String paySource) {
        prefs().edit().putString("pay_source", paySource).commit();
        RechargeActivity recharge = open(RechargeActivity.class);
        ((EditText) recharge.findViewById(R.id.et_amount)).setText("100");
        recharge.findViewById(R.id.btn_submit).performClick();
        // The plugin answers by starting the result page, so the wait ends once that intent
        // exists.
        waitFor("the pay plugin's answer", () -> shadowOf(app()).peekNextStartedActivity() != null);
        return open(AlipayActivity.class, started());
    }
}
