/*
 * Tests the certified-car detail screen, reached from the main screen's certification tab or
 * opened directly with car_id 1. The bid dialog takes a price in 万元 and posts it in yuan to
 * add_auction_record, together with a deposit of 0 and the used_car_id.
 */
package com.smart.mdcardealer.activity;

import android.content.Intent;
import android.widget.EditText;

import com.smart.mdcardealer.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class CarDetailCertificationActivityTest extends CarJobs {

    @Test
    public void certifiedListCarTakesABid() throws Exception {
        CarDetailCertificationActivity detail = openFromMain(R.id.rb_certification, "宝马 3系",
                CarDetailCertificationActivity.class);
        waitForTextWith(detail, "我想要");
        String shown = screen(detail);
        // The message carries the whole screen text, so a failure shows what was rendered.
        assertTrue(shown, shown.contains("19.80万") && shown.contains("34.98万") && shown.contains("查看检测报告"));

        detail.findViewById(R.id.carDetail_actionBtn).performClick();
        ((EditText) dialog().findViewById(R.id.sendOffer_priceEt)).setText("20");
        dialog().findViewById(R.id.sendOffer_confirmBtn).performClick();
        // The price typed as 20 (万元) is sent as 200000 yuan.
        assertEquals("{\"price\":\"200000\",\"deposit\":\"0\",\"used_car_id\":1}", request("/add_auction_record/").body);
        waitFor("出价成功", () -> "出价成功".equals(toast()));
    }

    @Test
    public void bidIsTypedIn10kYuanWithinRangeAndSentInYuan() throws Exception {
        certifiedDealer();
        CarDetailCertificationActivity detail = open(CarDetailCertificationActivity.class,
                new Intent(app(), CarDetailCertificationActivity.class).putExtra("car_id", 1));
        waitForTextWith(detail, "我想要");
        detail.findViewById(R.id.carDetail_actionBtn).performClick();
        assertBidRange(dialog().findViewById(R.id.sendOffer_priceEt), dialog().findViewById(R.id.sendOffer_confirmBtn));
        // The last step of `assertBidRange` types 0.05 and submits, so 0.05 × 10000 reaches the
        // server as "500".
        assertTrue(request("/add_auction_record/").body.contains("\"price\":\"500\""));
    }
}
