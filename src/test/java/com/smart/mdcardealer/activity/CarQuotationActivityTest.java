/*
 * Checks the dealer's own quotes list, opened from the hall or directly. A row can dial its buyer
 * or cancel the quote through a confirm dialog, and an empty answer shows the empty text.
 */
package com.smart.mdcardealer.activity;

import android.content.Intent;

import com.smart.mdcardealer.R;

import org.junit.Test;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class CarQuotationActivityTest extends PurchaseJobs {

    /** 我的报价 from the hall lists the dealer's quotes; dial a buyer, cancel a quote after confirming. */
    @Test
    public void dealerCancelsOneOfMyQuotes() throws Exception {
        CarHallActivity hall = openHall();
        CarQuotationActivity quotes = tapAndOpen(hall.findViewById(R.id.quotation_layout), CarQuotationActivity.class);
        waitFor("the quotes", () -> screen(quotes).contains("丰田-凯美瑞"));
        assertTrue(screen(quotes).contains("我的报价"));
        assertTrue(screen(quotes).contains("18.50万"));

        row(quotes, R.id.quoRecyclerView, 0).findViewById(R.id.tv_call).performClick();
        Intent dial = started();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The call action only opens the dialer with the number as a tel: URI; it does not place
        // the call.
        assertEquals("tel:13800000021", dial.getData().toString());

        // The cancel action opens a dialog first; only its confirm button sends the request.
        row(quotes, R.id.quoRecyclerView, 0).findViewById(R.id.tv_cancel_offer).performClick();
        assertTrue(dialogTexts().contains("是否取消报价"));
        dialog().findViewById(R.id.tv_confirm).performClick();
        assertEquals(11, sent("/cancel_quotation/").getInt("quotation_id"));
        // The cancelled row leaves the list right away, before the success toast is awaited.
        assertFalse(screen(quotes).contains("宝马-3系"));
        waitFor("the toast", () -> "取消报价成功".equals(toast()));
    }

    @Test
    public void noQuotesYet() throws Exception {
        certifiedDealer();
        // An empty data array shows the empty text instead of an empty list.
        Backend.answer("/muc/v6/cardealers/b2b/android/my_quotation/", "{\"errcode\":0,\"errmsg\":\"ok\",\"data\":[]}");
        CarQuotationActivity quotes = open(CarQuotationActivity.class);
        waitFor("the empty text", () -> screen(quotes).contains("暂无报价"));
    }
}
