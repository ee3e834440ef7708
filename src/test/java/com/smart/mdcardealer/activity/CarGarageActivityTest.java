/*
 * Tests the in-stock garage list that the publish form opens. The list sends a form-encoded
 * request for INSTOCK cars. "立即上架" finishes the list and starts the form for that car. Because the
 * form is single-task, the test delivers that intent to the running form with `newIntent`, and the
 * form then loads car_detail for car 21. An empty answer shows the empty state, and a failing
 * answer closes the list.
 */
package com.smart.mdcardealer.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;

import com.smart.mdcardealer.R;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class CarGarageActivityTest extends PublishJobs {

    /**
     * The publish form's garage shortcut lists the in-stock cars; "立即上架" opens the form again for that
     * car. The form is single-task, so Android hands the intent to the open form (onNewIntent), which loads the car.
     */
    @Test
    public void inStockListFromThePublishFormOpensACarForEditing() throws Exception {
        ActivityController<PublishCarActivity> form = start(PublishCarActivity.class, new Intent(app(), PublishCarActivity.class));
        form.get().findViewById(R.id.layout_garage).performClick();
        CarGarageActivity list = open(CarGarageActivity.class, started());
        // The list request is form-encoded (status, size and page), unlike the JSON bodies of the
        // edit and detail calls.
        assertEquals("status=INSTOCK&size=10&page=1", request("/cardealers/b2b/android/my_garage_list/").body);
        waitFor("the in-stock cars", () -> screen(list).contains("[北京]奥迪 A4L 2020款 40 TFSI 时尚动感型"));
        assertTrue(screen(list), screen(list).contains("25天, [北京]奥迪 A4L 2020款 40 TFSI 时尚动感型, 上牌时间 | 里程, 价格, "
                + "零售价：, 23.50万, 批发价：, 22.50万"));

        tap(list, "立即上架");
        Intent edit = started();
        assertEquals(21, edit.getIntExtra("car_id", -1));
        // The list finishes as it starts the form, so going back does not return to it.
        assertTrue(list.isFinishing());
        ActivityInfo info = app().getPackageManager().getActivityInfo(new ComponentName(app(), PublishCarActivity.class), 0);
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, info.launchMode);
        // Robolectric does not route a single-task launch to the open activity by itself. The
        // launch mode is checked above, and `onNewIntent` is then driven by hand.
        form.newIntent(edit);
        assertEquals("{\"car_id\":21}", request("/cardealers/b2b/android/car_detail/").body);
        waitFor("the car in the form", () -> screen(form.get()).contains("LFV3A28K8L3000021"));
    }

    /** An empty list shows the empty state; a failed one closes the screen. */
    @Test
    public void emptyOrFailedList() {
        Backend.answer("/muc/v6/cardealers/b2b/android/my_garage_list/", "{\"errcode\":0,\"errmsg\":\"ok\",\"data\":[]}");
        CarGarageActivity list = open(CarGarageActivity.class);
        request("/my_garage_list/");
        waitFor("the empty state", () -> list.findViewById(R.id.empty_list_layout).isShown());

        Backend.answer("/muc/v6/cardealers/b2b/android/my_garage_list/", "{\"errcode\":500,\"errmsg\":\"busy\"}");
        CarGarageActivity failed = open(CarGarageActivity.class);
        // An errcode of 500 makes the list finish instead of showing an empty state.
        waitFor("the screen closed", failed::isFinishing);
    }
}
