/*
 * Checks that when the sale-order lookup behind the action button returns an error, the detail
 * screen has already closed its waiting dialog by the time the next dialog appears.
 */
package com.smart.mdcardealer.activity;

import android.content.Intent;

import com.smart.mdcardealer.AppTest;
import com.smart.mdcardealer.R;
import com.smart.mdcardealer.utils.ProgressUtils;

import org.junit.Test;

import backend.Backend;

import static org.junit.Assert.assertFalse;

public class PublishCarDetailActivityTest extends AppTest {

    /** A failed buyer lookup closes the waiting dialog before the offer dialog opens. */
    @Test
    public void failedBuyerLookupClosesTheWaitingDialog() {
        certifiedDealer();
        PublishCarDetailActivity detail = open(PublishCarDetailActivity.class,
                new Intent(app(), PublishCarDetailActivity.class).putExtra("carId", 1));
        waitFor("the car", () -> "选择买家".equals(textOf(detail, R.id.action_button)));
        // Set only after the button shows "选择买家", so the car's own loading requests still get
        // their normal answers and only this lookup gets errcode 500.
        Backend.answer("/muc/b2b/sale_order_get/", "{\"errcode\":500,\"errmsg\":\"busy\"}");
        detail.findViewById(R.id.action_button).performClick();
        request("/sale_order_get/");
        // Any dialog other than the waiting one means the error path has moved on.
        waitFor("the offer dialog", () -> dialog() != ProgressUtils.progressDialog);
        assertFalse(ProgressUtils.progressDialog.isShowing());
    }
}
