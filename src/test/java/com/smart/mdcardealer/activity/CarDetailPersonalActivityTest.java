/*
 * Tests the personal-seller car detail screen, reached from the home tab or opened with car_id 1.
 * It covers the inline report, bidding in 万元 sent in yuan, the switch from the bid button to a
 * details button once a bid exists, and the two-step phone reveal and dial.
 */
package com.smart.mdcardealer.activity;

import android.content.Intent;
import android.widget.EditText;

import com.smart.mdcardealer.R;

import org.junit.Test;

import java.util.Arrays;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class CarDetailPersonalActivityTest extends CarJobs {

    private static final String DETAIL = "/muc/v6/cardealers/android/v2/used_car_detail/";

    @Test
    public void homeListCarShowsItsReportAndTakesABid() throws Exception {
        CarDetailPersonalActivity detail = openFromMain(R.id.rb_home, "宝马 3系", CarDetailPersonalActivity.class);
        waitForTextWith(detail, "左前翼子板");
        String shown = screen(detail);
        assertTrue(shown, shown.contains("[北京]宝马 3系 2019款 325Li M运动套装") && shown.contains("划痕")
                && shown.contains("2项异常") && shown.contains("暂未出价"));
        assertFalse(shown.contains("暂无检测报告"));
        // Same section strip as the report screen: titles, with the badge 2 after the first.
        assertEquals(Arrays.asList("车身外观", "2", "内饰", "发动机舱", "底盘"), texts(detail.findViewById(R.id.rv_title)));

        // The detail is answered again with auction_price 125000, so the reload after the bid
        // shows 12.50万 and the action button turns into the one that opens `DealDetailActivity`.
        Backend.answer(DETAIL, sample(DETAIL).replace("\"auction_price\": \"0\"", "\"auction_price\": \"125000\""));
        detail.findViewById(R.id.actionButton).performClick();
        ((EditText) dialog().findViewById(R.id.et_set_price)).setText("12.5");
        dialog().findViewById(R.id.confirm_button).performClick();
        // 12.5 万元 is posted as 125000 yuan with a deposit of 0.
        assertEquals("{\"price\":\"125000\",\"deposit\":\"0\",\"used_car_id\":1}", request("/add_auction_record/").body);
        waitFor("出价成功", () -> "出价成功".equals(toast()));
        waitForTextWith(detail, "查看详情");
        assertTrue(screen(detail).contains("12.50万"));

        detail.findViewById(R.id.actionButton).performClick();
        Intent deal = started();
        assertEquals(DealDetailActivity.class.getName(), deal.getComponent().getClassName());
        assertEquals(1, deal.getIntExtra("car_id", 0));
        // The type extra is the string "1", not an int, so `getStringExtra` is needed here.
        assertEquals("1", deal.getStringExtra("type"));
    }

    @Test
    public void firstTapOnThePhoneRevealsItAndTheNextDialsTheStaff() throws Exception {
        certifiedDealer();
        CarDetailPersonalActivity detail = open(CarDetailPersonalActivity.class,
                new Intent(app(), CarDetailPersonalActivity.class).putExtra("car_id", 1));
        waitForTextWith(detail, "我想要");
        detail.findViewById(R.id.ll_show_phone).performClick();
        // The first tap must start nothing and only reveal the contact line. The number is dialed
        // on the second tap.
        assertNull(started());
        assertTrue(detail.findViewById(R.id.tv_emergency_contact).isShown());
        detail.findViewById(R.id.ll_show_phone).performClick();
        Intent dial = started();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // `ACTION_DIAL` opens the dialer with the number filled in, without placing the call.
        assertEquals("tel:13800000002", dial.getDataString());
    }

    @Test
    public void bidIsTypedIn10kYuanWithinRangeAndSentInYuan() throws Exception {
        certifiedDealer();
        CarDetailPersonalActivity detail = open(CarDetailPersonalActivity.class,
                new Intent(app(), CarDetailPersonalActivity.class).putExtra("car_id", 1));
        waitForTextWith(detail, "我想要");
        detail.findViewById(R.id.actionButton).performClick();
        assertBidRange(dialog().findViewById(R.id.et_set_price), dialog().findViewById(R.id.confirm_button));
        // This is the final submit of 0.05 in `assertBidRange`, sent as 500 yuan.
        assertTrue(request("/add_auction_record/").body.contains("\"price\":\"500\""));
    }
}
