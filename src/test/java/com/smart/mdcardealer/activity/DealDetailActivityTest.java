/*
 * Changes, cancels and views bid orders on the order-detail screen, opened from the bid list or
 * directly through openOrder. A change re-fetches the order detail. A cancel closes the screen and
 * the row leaves the list, but a refused cancel keeps the screen open. Won and lost orders hide
 * the change action and show their own figures.
 */
package com.smart.mdcardealer.activity;

import android.content.Intent;
import android.widget.EditText;

import androidx.viewpager.widget.ViewPager;

import com.smart.mdcardealer.R;

import org.junit.Test;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class DealDetailActivityTest extends CarJobs {

    /**
     * After a changed bid, the detail reloads from this path.
     */
    private static final String DETAIL = "/muc/v6/cardealers/android/v2/used_car_order_detail/";

    @Test
    public void pendingBidIsChangedThenCancelled() throws Exception {
        DealActivity deals = openFromMain(R.id.rb_me, "我的出价", DealActivity.class);
        ViewPager pager = deals.findViewById(R.id.viewPager);
        tapTextWith(page(pager), "宝马 3系");
        DealDetailActivity detail = openNext(DealDetailActivity.class);
        waitForTextWith(detail, "修改出价");

        tapTextWith(detail, "修改出价");
        ((EditText) dialog().findViewById(R.id.et_feedback)).setText("19");
        // Reset before the submit, so the requests read next are the ones the change sent.
        Backend.reset();
        dialog().findViewById(R.id.tv_sure).performClick();
        String body = request("/update_auction_record/").body;
        // The 19 typed in 10,000-yuan units goes out as 190000 yuan, against record 1.
        assertTrue(body, body.contains("\"record_id\":1") && body.contains("\"price\":\"190000\""));
        // The change is followed by a reload of the order for used car 1.
        assertEquals("used_car_id=1", request(DETAIL).body);

        tapTextWith(detail, "取消出价");
        assertEquals("确定取消出价？", ((android.widget.TextView) dialog().findViewById(R.id.tv_content)).getText().toString());
        dialog().findViewById(R.id.tv_sure).performClick();
        // The cancel body carries the auction id as JSON.
        assertEquals("{\"auction_id\":1}", request("/cancel_auction/").body);
        waitFor("操作成功", () -> "操作成功".equals(toast()));
        assertTrue(detail.isFinishing());
        // The order number leaves the list page once the cancel succeeds.
        assertFalse(texts(page(pager)).contains("10001"));
    }

    @Test
    public void changedBidIsTypedIn10kYuanWithinRangeAndSentInYuan() throws Exception {
        DealDetailActivity detail = openOrder("1");
        waitForTextWith(detail, "修改出价");
        tapTextWith(detail, "修改出价");
        assertBidRange(dialog().findViewById(R.id.et_feedback), dialog().findViewById(R.id.tv_sure));
        // The update request after assertBidRange carries the price "500" in yuan.
        assertTrue(request("/update_auction_record/").body.contains("\"price\":\"500\""));
    }

    @Test
    public void wonAndLostBidsShowTheirOwnState() throws Exception {
        DealDetailActivity won = openOrder("2");
        waitForTextWith(won, "已成交");
        String shown = screen(won);
        // A won order shows its deal amount in plain yuan, not in 万, together with the delivery
        // time.
        assertTrue(shown, shown.contains("成交金额, 188000, 元") && shown.contains("交车时间, 2026-12-05 10:00:00"));
        assertFalse(shown.contains("修改出价"));

        DealDetailActivity lost = openOrder("3");
        waitForTextWith(lost, "未成交");
        shown = screen(lost);
        assertTrue(shown, shown.contains("出价金额, 18.50万, 元"));
        // A lost order offers neither a change nor a payment.
        assertFalse(shown.contains("修改出价") || shown.contains("去支付"));
    }

    @Test
    public void cancelThatTheServerRefusesSaysSo() throws Exception {
        DealDetailActivity detail = openOrder("1");
        waitForTextWith(detail, "取消出价");
        // A non-zero errcode makes the cancel fail with a retry toast and leaves the screen open.
        Backend.answer("/muc/v6/cardealers/v1/cancel_auction/", "{\"errcode\": 500, \"errmsg\": \"busy\"}");
        tapTextWith(detail, "取消出价");
        dialog().findViewById(R.id.tv_sure).performClick();
        waitFor("操作失败", () -> "操作失败，请重试".equals(toast()));
        assertFalse(detail.isFinishing());
    }

    /** The bid order of car 1 as its list (or the car's 查看详情) opens it. */
    private static DealDetailActivity openOrder(String type) throws Exception {
        certifiedDealer();
        return open(DealDetailActivity.class, new Intent(app(), DealDetailActivity.class).putExtra("car_id", 1).putExtra("type", type));
    }
}
