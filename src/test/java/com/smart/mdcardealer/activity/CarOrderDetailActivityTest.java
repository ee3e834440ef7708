/*
 * Changes and cancels a pending wholesale bid from its detail screen. The list activity and its
 * pager stay open, so each step can also check that the list page follows the detail's change.
 */
package com.smart.mdcardealer.activity;

import android.widget.EditText;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.smart.mdcardealer.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class CarOrderDetailActivityTest extends CarJobs {

    /**
     * The new bid is typed in units of 10,000 yuan and sent in yuan.
     */
    @Test
    public void pendingWholesaleBidIsChangedThenCancelled() throws Exception {
        CarOrderActivity orders = openFromMain(R.id.rb_me, "我的批发", CarOrderActivity.class);
        ViewPager pager = orders.findViewById(R.id.viewPager);
        tapTextWith(page(pager), "宝马 3系");
        CarOrderDetailActivity detail = openNext(CarOrderDetailActivity.class);

        tapTextWith(detail, "修改出价");
        ((EditText) dialog().findViewById(R.id.et_city)).setText("22");
        // The 22 typed in the dialog goes out as "220000", i.e. 22 × 10,000, together with car_id
        // 1.
        dialog().findViewById(R.id.bt_submit).performClick();
        assertEquals("{\"price\":\"220000\",\"car_id\":1}", request("/muc/v6/b2b/add_auction/").body);
        waitFor("操作成功", () -> "操作成功".equals(toast()));
        assertEquals("22.00万", ((TextView) detail.findViewById(R.id.price_text)).getText().toString());
        // The list page behind the detail also picks up the new bid.
        waitForTextWith(page(pager), "我的出价：22.00万");

        tapTextWith(detail, "取消出价");
        assertEquals("确定取消出价？", ((TextView) dialog().findViewById(R.id.tv_delete)).getText().toString());
        // del_auction is sent form-encoded, unlike add_auction's JSON body.
        dialog().findViewById(R.id.send).performClick();
        assertTrue(request("/muc/v6/b2b/del_auction/").body.startsWith("car_id=1"));
        waitFor("the screen to close", detail::isFinishing);
        assertEquals("操作成功", toast());
        // The cancelled car disappears from the still-open list page.
        assertFalse(texts(page(pager)).toString().contains("宝马 3系"));
    }

    @Test
    public void changedBidIsTypedIn10kYuanWithinRangeAndSentInYuan() throws Exception {
        CarOrderActivity orders = openFromMain(R.id.rb_me, "我的批发", CarOrderActivity.class);
        tapTextWith(page((ViewPager) orders.findViewById(R.id.viewPager)), "宝马 3系");
        CarOrderDetailActivity detail = openNext(CarOrderDetailActivity.class);
        tapTextWith(detail, "修改出价");
        assertBidRange(dialog().findViewById(R.id.et_city), dialog().findViewById(R.id.bt_submit));
        // Whatever assertBidRange types last, the add_auction request after it carries the price
        // "500" in yuan.
        assertTrue(request("/muc/v6/b2b/add_auction/").body.contains("\"price\":\"500\""));
    }
}
