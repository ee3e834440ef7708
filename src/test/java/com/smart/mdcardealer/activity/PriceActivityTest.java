/*
 * Follows my bids to a deal and then to its bid history, and checks the rows in the order the
 * screen lays them out. The 15-minute divider sits between the two rounds, and the winner icon
 * shows on the first row only.
 */
package com.smart.mdcardealer.activity;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.smart.mdcardealer.R;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

public class PriceActivityTest extends CarJobs {

    @Test
    public void bidHistoryOfMyBidListsBothRoundsAroundTheDivide() throws Exception {
        DealActivity deals = openFromMain(R.id.rb_me, "我的出价", DealActivity.class);
        tapTextWith(page((ViewPager) deals.findViewById(R.id.viewPager)), "宝马 3系");
        DealDetailActivity detail = openNext(DealDetailActivity.class);
        tapTextWith(detail, "出价记录");
        PriceActivity history = openNext(PriceActivity.class);
        // The history is requested with a form body naming used car 1, the car opened from the
        // list.
        assertEquals("used_car_id=1", request("/auction_record_list/").body);
        RecyclerView rows = history.findViewById(R.id.price_list);
        waitForTextWith(history, "杭州顺达二手车");
        assertEquals(Arrays.asList("上海恒通汽车贸易", "21.80万", "15分钟分界线", "北京鑫源二手车行", "21.50万", "杭州顺达二手车", "22.00万"),
                texts(rows));
        assertEquals(View.VISIBLE, rows.getChildAt(0).findViewById(R.id.iv_winner).getVisibility());
        assertEquals(View.GONE, rows.getChildAt(1).findViewById(R.id.iv_winner).getVisibility());
    }
}
