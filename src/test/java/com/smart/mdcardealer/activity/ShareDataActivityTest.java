/*
 * Covers the share statistics screen. The tests open it from the Me tab and check the statistics
 * and ranked-car requests it sends, the car page and garage it links to, and switching the ranking
 * tab. They also cover asking for a share id before sharing, including the failure toast when no
 * id comes back.
 */
package com.smart.mdcardealer.activity;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.smart.mdcardealer.R;

import org.junit.Test;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ShareDataActivityTest extends PublishJobs {

    /**
     * The Me tab's share row (hidden in both of its branches, so reached through its own listener) opens the
     * statistics: totals and yesterday's numbers, the two ranked lists, a car's page, sharing the shop, the garage.
     */
    @Test
    public void shareStatisticsFromTheMeTab() {
        MainActivity main = meTab();
        View row = main.findViewById(R.id.shareLayout);
        assertEquals(View.GONE, row.getVisibility());
        // performClick runs the row's listener even though the row is GONE, which is how this
        // screen is reached here.
        row.performClick();
        ShareDataActivity share = open(ShareDataActivity.class, started());
        request("/share_statistics/");
        // The ranked-list request must carry an order_type field.
        assertTrue(request("/share_car_list/").body.contains("\"order_type\""));
        waitFor("the statistics and the lists", () -> screen(share).contains("128, 昨日 , 15, 浏览人数, 42, 昨日 , 6"));
        waitFor("the ranked cars", () -> screen(share).contains("编号:1, 在售中, 宝马-3系-2019款 325Li M运动套装, 2019-06 | 5.20万公里, 22.80万, 浏览36"));

        tap(share, "宝马-3系-2019款 325Li M运动套装");
        assertEquals(1, started().getIntExtra("car_id", -1));

        share.findViewById(R.id.layout_tab_new).performClick();
        assertEquals(1, ((ViewPager) share.findViewById(R.id.view_pager)).getCurrentItem());
        // Switching to the second tab sends a new list request with order_type 2.
        assertTrue(Backend.requests().stream().anyMatch(r -> r.body.contains("\"order_type\":2")));

        share.findViewById(R.id.btn_share).performClick();
        // Sharing first asks for a share id, with share_type 1 for sharing the shop.
        assertEquals("{\"share_type\":1}", request("/get_share_id/").body);
        settle(300);
        // A successful id answer must not end in the failure toast.
        assertTrue(!"分享失败！".equals(toast()));

        share.findViewById(R.id.btn_garage).performClick();
        assertEquals(CarAllGarageActivity.class.getName(), started().getComponent().getClassName());
    }

    /** No share id, no share: "分享失败！". */
    @Test
    public void shareIdFailureSaysSo() {
        // Only this endpoint fails; the screen's other requests keep their normal answers.
        Backend.answer("/muc/v6/cardealers/android/v1/get_share_id/", "{\"errcode\":500,\"errmsg\":\"busy\"}");
        ShareDataActivity share = open(ShareDataActivity.class);
        share.findViewById(R.id.btn_share).performClick();
        request("/get_share_id/");
        waitFor("the failure toast", () -> "分享失败！".equals(toast()));
    }
}
