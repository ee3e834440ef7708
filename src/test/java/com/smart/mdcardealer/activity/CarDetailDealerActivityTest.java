/*
 * Tests the wholesale car detail screen: listing text, the offer dialog, and the countdown or
 * state label. `openCar` opens car 21 with a chosen car_detail answer. The tests build each answer
 * by editing the sample answer's JSON text with `replace`, so the replaced fragments must match
 * the sample exactly, spacing included.
 */
package com.smart.mdcardealer.activity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.smart.mdcardealer.R;
import com.smart.mdcardealer.utils.TimeUtils;

import org.junit.Test;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class CarDetailDealerActivityTest extends CarJobs {

    private static final String DETAIL = "/muc/v6/cardealers/b2b/android/car_detail/";

    @Test
    public void wholesaleListCarTakesAnOffer() throws Exception {
        CarDetailDealerActivity detail = openFromMain(R.id.rb_sell, "奥迪 A4L", CarDetailDealerActivity.class);
        waitForTextWith(detail, "我想要");
        String shown = screen(detail);
        assertTrue(shown, shown.contains("[北京]奥迪 A4L 2020款 40 TFSI 时尚动感型") && shown.contains("距下架仅剩")
                && shown.contains("指导价：31.98万"));

        // The detail is answered again with my_auction set before the offer, so the reload after a
        // successful offer shows 我的出价：21.50万.
        Backend.answer(DETAIL, sample(DETAIL).replace("\"my_auction\": \"\"", "\"my_auction\": \"215000\""));
        detail.findViewById(R.id.btn_action).performClick();
        ((EditText) dialog().findViewById(R.id.et_reference_price)).setText("21.5");
        dialog().findViewById(R.id.btn_confirm_price).performClick();
        // 21.5 万元 is sent as 215000 yuan, with the car id taken from the intent.
        assertEquals("{\"price\":\"215000\",\"car_id\":21}", request("/muc/v6/b2b/add_auction/").body);
        waitFor("出价成功", () -> "出价成功".equals(toast()));
        waitForTextWith(detail, "我的出价：21.50万");

        tapTextWith(detail, "查看详情");
        Intent order = started();
        assertEquals(CarOrderDetailActivity.class.getName(), order.getComponent().getClassName());
        assertEquals(21, order.getIntExtra("car_id", 0));
    }

    @Test
    public void offerIsTypedIn10kYuanWithinRangeAndSentInYuan() throws Exception {
        CarDetailDealerActivity detail = openCar(sample(DETAIL));
        waitForTextWith(detail, "我想要");
        detail.findViewById(R.id.btn_action).performClick();
        assertBidRange(dialog().findViewById(R.id.et_reference_price), dialog().findViewById(R.id.btn_confirm_price));
        assertTrue(request("/muc/v6/b2b/add_auction/").body.contains("\"price\":\"500\""));
    }

    @Test
    public void countdownShowsTheTimeLeftOnSaleOrTheCarsState() throws Exception {
        String onSale = sample(DETAIL);
        String end = "\"bidding_end_time\": \"2027-12-31 18:00:00\"";
        // An end 3750 s ahead (1 h 2 min 30 s) must show hours 01 and minutes 02. Seconds are left
        // unchecked because they keep ticking.
        String soon = TimeUtils.getDateToString4(System.currentTimeMillis() + (3600 + 2 * 60 + 30) * 1000L);
        CarDetailDealerActivity detail = openCar(onSale.replace(end, "\"bidding_end_time\": \"" + soon + "\""));
        waitForTextWith(detail, "距下架仅剩");
        assertEquals("01", textOf(detail, R.id.tv_remaining_hours));
        assertEquals("02", textOf(detail, R.id.tv_remaining_minutes));

        // An end one minute in the past shows every field as 00 together with the ended label,
        // instead of a negative time.
        String past = TimeUtils.getDateToString4(System.currentTimeMillis() - 60_000);
        detail = openCar(onSale.replace(end, "\"bidding_end_time\": \"" + past + "\""));
        waitForTextWith(detail, "已结束");
        assertEquals("00:00:00", textOf(detail, R.id.tv_remaining_hours) + ":" + textOf(detail, R.id.tv_remaining_minutes)
                + ":" + textOf(detail, R.id.tv_remaining_seconds));

        // Only the status is swapped. The end time stays in the future, so the sold label and the
        // hidden auction row come from the status alone.
        detail = openCar(onSale.replace("\"status\": \"ONSALE\"", "\"status\": \"CONFIRM\""));
        waitForTextWith(detail, "已售出");
        assertEquals(View.GONE, detail.findViewById(R.id.ll_auction_info).getVisibility());

        detail = openCar(onSale.replace("\"status\": \"ONSALE\"", "\"status\": \"INSTOCK\""));
        waitForTextWith(detail, "未开始");
    }

    /** The wholesale car 21 as its list opens it, the stand-in answering its detail so. */
    private static CarDetailDealerActivity openCar(String answer) throws Exception {
        // The login and certification are set before the answer is registered and the activity
        // opened, so the detail request carries the dealer's state.
        certifiedDealer();
        Backend.answer(DETAIL, answer);
        return open(CarDetailDealerActivity.class, new Intent(app(), CarDetailDealerActivity.class).putExtra("car_id", 21));
    }
}
