/*
 * Tests the wholesale-bid list reached from the Me tab of MainActivity, where a ViewPager holds a
 * pending, a won and a lost tab. The first test opens a bid from each tab and checks which status,
 * times and actions its detail screen shows. The second makes a later page's load fail, then
 * checks that the screen stays open and that the next pull asks for the same page again.
 */
package com.smart.mdcardealer.activity;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.smart.mdcardealer.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import backend.Backend;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class CarOrderActivityTest extends CarJobs {

    /** The three tabs of my wholesale bids, each opening a bid's detail. */
    @Test
    public void myWholesaleBidsOpenTheirDetailByTab() throws Exception {
        CarOrderActivity orders = openFromMain(R.id.rb_me, "我的批发", CarOrderActivity.class);
        ViewPager pager = orders.findViewById(R.id.viewPager);
        // The code styles a first tab that has no page and no click: it is not shown.
        assertFalse(orders.findViewById(R.id.tab_whole_text).isShown());
        // The three labels of the visible tabs.
        assertTrue(texts(orders.getWindow().getDecorView()).containsAll(java.util.List.of("待确认", "已成交", "未成交")));
        waitForTextWith(page(pager), "宝马 3系");
        String pending = texts(page(pager)).toString();
        // Each row lists the car title, then year, mileage and emission standard, then the
        // dealer's own bid.
        assertTrue(pending, pending.startsWith("[宝马 3系 2019款 325Li M运动套装, 2019-06 | 5.20万公里 | 国六, 我的出价：21.80万"));

        tapTextWith(page(pager), "宝马 3系");
        // openNext opens the latest CarOrderDetailActivity the tap started.
        CarOrderDetailActivity detail = openNext(CarOrderDetailActivity.class);
        String shown = screen(detail);
        // A pending bid can still be cancelled or changed.
        assertTrue(shown, shown.contains("指导价：34.98万, 待确认, 2026-12-01 10:00:00")
                && shown.contains("取消出价, 修改出价, 我的出价, 21.80万, 出价时间"));

        orders.findViewById(R.id.success_tab).performClick();
        waitForTextWith(page(pager), "成交价：12.60万");
        tapTextWith(page(pager), "大众 帕萨特");
        detail = openNext(CarOrderDetailActivity.class);
        shown = screen(detail);
        // A won bid shows document upload and the deal time but no cancel.
        assertTrue(shown, shown.contains("已成交, 2026-11-28 16:00:00") && shown.contains("上传资料, 12.60万, 成交时间")
                && !shown.contains("取消出价"));

        orders.findViewById(R.id.fail_tab).performClick();
        ((RecyclerView) page(pager).findViewById(R.id.recycler_order)).scrollToPosition(2);
        tapTextWith(page(pager), "丰田 凯美瑞");
        detail = openNext(CarOrderDetailActivity.class);
        waitForTextWith(detail, "未成交");
        // A lost bid shows neither cancel nor change.
        assertFalse(detail.findViewById(R.id.cancel_price_text).isShown() || detail.findViewById(R.id.modify_price_text).isShown());
    }

    /** A later page that fails to load leaves the tabs open, and the next pull asks for that page again. */
    @Test
    public void failedPageIsAskedAgain() {
        CarOrderActivity orders = openFromMain(R.id.rb_me, "我的批发", CarOrderActivity.class);
        ViewPager pager = orders.findViewById(R.id.viewPager);
        orders.findViewById(R.id.success_tab).performClick();
        waitForTextWith(page(pager), "成交价：12.60万");
        SmartRefreshLayout refresh = page(pager).findViewById(R.id.refreshLayout);
        // Clears what the backend recorded, then makes only the bid-list path fail for the next
        // load.
        Backend.reset();
        Backend.fail("/muc/v6/b2b/my_auction/");
        refresh.autoLoadMore();
        waitFor("the failure", () -> "加载失败，请重试".equals(toast()));
        // A failed later page leaves the screen open.
        assertFalse(orders.isFinishing());

        Backend.reset();
        // Lets the refresh layout's pending work run before the next pull.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        refresh.autoLoadMore();
        // The failed page was not counted as loaded, so the retry asks for page "2" again.
        assertTrue(request("/my_auction/").body.contains("\"page\":\"2\""));
    }
}
