/*
 * Tests the recharge flow that starts on the money screen. rechargeForm enters amount 100 and taps
 * a pay-type row by its index; each test then submits, checks the posted body and follows the
 * screen that opens. Row 1 posts chnl_type=03 and ends in a result screen, while row 2 posts
 * chnl_type=02 with quickPay and goes through the web pay page.
 */
package com.smart.mdcardealer.activity;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.smart.mdcardealer.R;
import com.smart.mdcardealer.wxapi.AlipayActivity;
import com.smart.mdcardealer.wxapi.RechargeStateActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RechargeActivityTest extends MoneyJobs {

    /** Alipay through the pay plugin, which leaves it unpaid; closing the result closes the recharge form too. */
    @Test
    public void rechargeByAlipayComesBackUnpaid() {
        RechargeActivity recharge = rechargeForm(1);
        recharge.findViewById(R.id.btn_submit).performClick();
        assertEquals("amount=100&chnl_type=03", request("/cust_rechrge/").body);
        settle(300);

        // The pay plugin is reached through a URI with its own scheme rather than a named class,
        // hence the scheme check.
        Intent result = started();
        assertEquals("gnetepay", result.getData().getScheme());
        AlipayActivity page = open(AlipayActivity.class, result);
        assertTrue(texts(page).contains("充值失败!"));
        page.findViewById(R.id.result_close).performClick();
        // Here the form closes only when the result screen is closed.
        assertTrue(recharge.isFinishing());
    }

    /** Bank card: the server's pay page in the web screen; its "mdstates" return opens the result, still unpaid. */
    @Test
    public void rechargeByBankCardOpensThePayPageAndItsResult() {
        RechargeActivity recharge = rechargeForm(2);
        recharge.findViewById(R.id.btn_submit).performClick();
        assertEquals("amount=100&chnl_type=02&assignpay_type=quickPay", request("/cust_rechrge/").body);
        settle(300);

        Intent pay = next(TeamsActivity.class);
        assertEquals("https://home.dealerapp.example/pay/cashier.html?mer_no=R20261201100001", pay.getStringExtra("payUrl"));
        // On the bank-card path the form finishes as soon as the pay page starts.
        assertTrue(recharge.isFinishing());
        TeamsActivity page = open(TeamsActivity.class, pay);
        WebView web = page.findViewById(R.id.webView);
        // Calls the page's WebViewClient directly with the return address; the client opens
        // RechargeStateActivity, which looks the order up by the mer_no taken from that address.
        shadowOf(web).getWebViewClient().shouldInterceptRequest(web, "https://home.dealerapp.example/pay/mdstates.html?mer_no=R20261201100001");

        RechargeStateActivity state = openNext(RechargeStateActivity.class);
        assertEquals("mer_ordr_no=R20261201100001", request("/order_search/").body);
        waitFor("the order's state", () -> texts(state).contains("充值失败!"));
    }

    /** Me tab → balance → 充值, amount 100 and the pay type at this row chosen. */
    private static RechargeActivity rechargeForm(int payType) {
        MoneyActivity money = moneyScreen(profile(1, true, "12500.00", "3000.00"));
        money.findViewById(R.id.rechargeButton).performClick();
        RechargeActivity recharge = openNext(RechargeActivity.class);
        // All three pay types must be listed before a row is chosen by index.
        assertTrue(texts(recharge).containsAll(java.util.Arrays.asList("微信支付", "支付宝支付", "银行卡支付")));
        ((EditText) recharge.findViewById(R.id.et_amount)).setText("100");
        RecyclerView types = recharge.findViewById(R.id.rv_paytypes);
        // payType is a child index of the laid-out list; the tests use 1 and 2.
        types.getChildAt(payType).performClick();
        return recharge;
    }
}
