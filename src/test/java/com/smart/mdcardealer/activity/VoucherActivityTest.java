/*
 * Checks VoucherActivity's list of dealt cars for a certified dealer. A row leads to
 * VoucherUpdateActivity showing the contract price, and an error answer from my_car_list closes
 * the list instead of being read as cars. Both tests wait on visible text or on finishing rather
 * than sleeping for a fixed time.
 */
package com.smart.mdcardealer.activity;

import androidx.recyclerview.widget.RecyclerView;

import com.smart.mdcardealer.AppTest;
import com.smart.mdcardealer.R;

import org.junit.Test;

import backend.Backend;

import static org.junit.Assert.assertEquals;

public class VoucherActivityTest extends AppTest {

    /** Opened as a push would: a dealt car awaiting its voucher opens the upload with its contract price. */
    @Test
    public void dealtCarOpensItsVoucherUploadWithTheDealPrice() {
        certifiedDealer();
        allowPhotos();
        VoucherActivity vouchers = open(VoucherActivity.class);
        RecyclerView cars = vouchers.findViewById(R.id.recyclerView);
        waitFor("the dealt cars", () -> texts(cars).contains("宝马 3系 2019款 325Li M运动套装"));
        row(cars, 0).findViewById(R.id.ll_car).performClick();
        // openNext opens whatever activity the row tap started.
        VoucherUpdateActivity upload = openNext(VoucherUpdateActivity.class);
        // The price line wraps the contract price in its label and unit; for example 218000 shows
        // as 合同成交价：218000元.
        assertEquals("合同成交价：218000元", textOf(upload, R.id.price_text));
    }

    /** An error answer closes the list instead of being read as cars. */
    @Test
    public void errorAnswerClosesTheList() {
        certifiedDealer();
        // A non-zero errcode, registered before open so that the list's first load receives it.
        Backend.answer("/muc/v6/cardealers/android/v1/my_car_list/", "{\"errcode\":1,\"errmsg\":\"x\"}");
        VoucherActivity vouchers = open(VoucherActivity.class);
        waitFor("the list closed", vouchers::isFinishing);
    }
}
