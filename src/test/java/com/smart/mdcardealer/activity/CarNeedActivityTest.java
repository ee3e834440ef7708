/*
 * Walks the buy-request list opened from the hall. Each tab sends a my_purchase request with its
 * own status: 1 for in progress, 2 for dealt and 0 for cancelled. Tapping the first in-progress
 * row starts the detail activity with that row's bean as the "dataBean" extra.
 */
package com.smart.mdcardealer.activity;

import android.content.Intent;

import com.smart.mdcardealer.R;
import com.smart.mdcardealer.data.CarNeedListData;

import org.junit.Test;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class CarNeedActivityTest extends PurchaseJobs {

    /** 我的求购 from the hall lists the requests in progress, the tabs ask for dealt and cancelled ones, a row opens its detail. */
    @Test
    public void dealerBrowsesMyBuyRequests() throws Exception {
        CarHallActivity hall = openHall();
        CarNeedActivity need = tapAndOpen(hall.findViewById(R.id.need_layout), CarNeedActivity.class);
        assertEquals(1, sent("/my_purchase/").getInt("status"));
        waitFor("the requests", () -> screen(need).contains("3个报价"));
        assertTrue(screen(need).contains("15.00万～20.00万"));

        // Reset before each tab click so the status read next comes from the request this click
        // sent, not from the one already recorded.
        Backend.reset();
        need.findViewById(R.id.deal_tab).performClick();
        assertEquals(2, sent("/my_purchase/").getInt("status"));
        Backend.reset();
        need.findViewById(R.id.cancel_tab).performClick();
        assertEquals(0, sent("/my_purchase/").getInt("status"));

        // Return to the in-progress tab before tapping a row, so row 0 is the request whose id 1
        // is checked in the started intent.
        need.findViewById(R.id.needing_tab_container).performClick();
        row(need, R.id.need_recycler_view, 0).performClick();
        Intent detail = started();
        assertEquals(CarNeedDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The bean travels as a Serializable extra, so the cast must match the list's data type or
        // the read fails.
        assertEquals(1, ((CarNeedListData.DataBean) detail.getSerializableExtra("dataBean")).getId());
    }
}
