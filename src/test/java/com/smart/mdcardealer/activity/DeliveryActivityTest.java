/*
 * Enters the delivery list from the Me tab's row and checks three things: its request asks for
 * status 1 cars, and it shows a car's price and the list title. Tapping a car starts the personal
 * car-detail screen with that car's id.
 */
package com.smart.mdcardealer.activity;

import android.content.Intent;
import android.view.View;

import com.smart.mdcardealer.AppTest;
import com.smart.mdcardealer.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The delivery list (cars awaiting delivery). */
public class DeliveryActivityTest extends AppTest {

    @Test
    public void meDeliveryListShowsCarsAwaitingDeliveryAndOpensOne() throws Exception {
        DeliveryActivity screen = follow(meRow(R.id.deliveryLayout), DeliveryActivity.class);
        // The list's request body must carry status 1, the status of cars still waiting for
        // delivery.
        assertTrue(request("/delivery_car/").body.contains("\"status\":1"));
        View root = screen.getWindow().getDecorView();
        waitForText(root, "218000元");
        assertTrue(texts(root).contains("交车列表"));

        // The tapped title belongs to the car with id 1, which the detail intent must carry.
        tap(root, "宝马 3系 2019款 325Li M运动套装");
        Intent detail = started();
        assertEquals(CarDetailPersonalActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(1, detail.getIntExtra("car_id", 0));
    }
}
