/*
 * Drives CarHallActivity under Robolectric against the test backend's sample purchase requests.
 * The first test dials, quotes and cancels a quote, checking each outgoing JSON body and the
 * list's redraw. The second feeds the quote dialog's price field bad and boundary values, checks
 * what the field keeps and which toast appears, and confirms that nothing is posted.
 */
package com.smart.mdcardealer.activity;

import android.content.Intent;
import android.widget.EditText;

import com.smart.mdcardealer.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class CarHallActivityTest extends PurchaseJobs {

    /** The hall lists the requests; the dealer dials one, quotes on one and cancels another quote. */
    @Test
    public void dealerCallsQuotesAndCancelsAQuote() throws Exception {
        CarHallActivity hall = openHall();
        waitFor("the requests", () -> screen(hall).contains("丰田-凯美瑞"));
        assertTrue(screen(hall).contains("15.00万～20.00万"));

        // The call button only opens the dialer (ACTION_DIAL) with the request's number; it does
        // not place a call.
        row(hall, R.id.recycler_view, 0).findViewById(R.id.tv_call).performClick();
        Intent dial = started();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13800000021", dial.getData().toString());

        row(hall, R.id.recycler_view, 0).findViewById(R.id.tv_offer).performClick();
        EditText price = dialog().findViewById(R.id.et_reason);
        price.setText("16.5");
        dialog().findViewById(R.id.btn_commit).performClick();
        assertEquals(1, sent("/add_quotation/").getInt("purchase_id"));
        // The price is typed in 万元 and sent in yuan: 16.5 × 10000 = 165000.
        assertEquals(165000, sent("/add_quotation/").getInt("price"));
        waitFor("the toast", () -> "报价成功".equals(toast()));
        assertTrue(screen(hall).contains("12.50万"));   // the stand-in's answer: id 11, price 125000

        // The second row already holds a quote, so it shows a cancel button; its quotation id is
        // 12.
        row(hall, R.id.recycler_view, 1).findViewById(R.id.tv_cancel_offer).performClick();
        assertTrue(dialogTexts().contains("是否取消报价"));
        dialog().findViewById(R.id.tv_ok).performClick();
        assertEquals(12, sent("/cancel_quotation/").getInt("quotation_id"));
        // The row's quote disappears once the cancel succeeds.
        waitFor("the quote button back", () -> !screen(hall).contains("12.60万"));
    }

    /** The quote dialog keeps 0.05–999 万元 with two decimals, and commits only a number. */
    @Test
    public void quoteKeepsTheRange() throws Exception {
        certifiedDealer();
        CarHallActivity hall = open(CarHallActivity.class);
        waitFor("the requests", () -> screen(hall).contains("宝马-3系"));
        row(hall, R.id.recycler_view, 0).findViewById(R.id.tv_offer).performClick();
        EditText price = dialog().findViewById(R.id.et_reason);
        android.view.View commit = dialog().findViewById(R.id.btn_commit);
        // Commit stays disabled while the field is empty.
        assertFalse(commit.isEnabled());

        // A value under 0.05 is wiped as it is typed, with the range toast.
        price.setText("0.01");
        assertEquals("", price.getText().toString());
        assertEquals("出价范围为0.05～999万元", toast());
        // Above 999 the last typed character is dropped: 1000 becomes 100.
        price.setText("1000");
        assertEquals("100", price.getText().toString());
        // A third decimal is dropped: 12.345 becomes 12.34.
        price.setText("12.345");
        assertEquals("12.34", price.getText().toString());
        assertTrue(commit.isEnabled());

        // "." and " " pass the field's filter, but commit treats them as no price.
        price.setText(".");
        commit.performClick();
        assertEquals("请输入报价", toast());
        price.setText(" ");
        commit.performClick();
        assertEquals("请输入报价", toast());
        // "0" is kept by the filter, but commit rejects it with the range toast.
        price.setText("0");
        commit.performClick();
        assertEquals("出价范围为0.05～999万元", toast());
        // Time for any stray post to arrive before checking that none was made.
        settle(200);
        assertEquals(null, backend.Backend.last("/add_quotation/"));
    }
}
