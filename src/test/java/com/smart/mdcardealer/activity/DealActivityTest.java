/*
 * Checks the dealer's bid list. Each tab's rows open the bid's order detail with the car id and a
 * type string naming the tab: "1" for pending, "2" for won.
 */
package com.smart.mdcardealer.activity;

import android.content.Intent;

import androidx.viewpager.widget.ViewPager;

import com.smart.mdcardealer.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class DealActivityTest extends CarJobs {

    @Test
    public void myBidsOpenTheirOrderByTab() throws Exception {
        DealActivity deals = openFromMain(R.id.rb_me, "我的出价", DealActivity.class);
        ViewPager pager = deals.findViewById(R.id.viewPager);
        waitForTextWith(page(pager), "宝马 3系");
        String pending = texts(page(pager)).toString();
        // A pending row lists the order number, its state, the car, its year and mileage, and the
        // bid in 万.
        assertTrue(pending, pending.contains("10001, 待确认, 宝马 3系 2019款 325Li M运动套装, 2019-06 | 4.50万公里, 出价：, 18.50万"));

        tapTextWith(page(pager), "宝马 3系");
        // Tapping only starts the detail's intent; the test opens it separately to read the
        // screen.
        Intent order = started();
        assertEquals(DealDetailActivity.class.getName(), order.getComponent().getClassName());
        assertEquals(1, order.getIntExtra("car_id", 0));
        assertEquals("1", order.getStringExtra("type"));
        DealDetailActivity detail = open(DealDetailActivity.class, order);
        waitForTextWith(detail, "待确认");
        assertTrue(screen(detail).contains("18.50万, 元"));

        tapTextWith(deals, "已成交");
        waitForTextWith(page(pager), "成交价：");
        tapTextWith(page(pager), "大众 帕萨特");
        order = started();
        assertEquals(2, order.getIntExtra("car_id", 0));
        // The same detail activity serves both tabs, told apart only by this type string.
        assertEquals("2", order.getStringExtra("type"));
    }
}
