/*
 * Tests the full garage screen with its four status tabs and count badges. `garage()` builds
 * my_garage_list answers with one Toyota row per status, with ids counting up from 31.
 * `openGarage` and `tab` wait for the count and list requests before the screen is read. The tests
 * then tap rows, buttons, the "更多" popup and dialogs, reading what was sent to garage_edit through
 * `sent`. `Backend.reset` clears earlier answers and calls, so whatever the test answers or reads
 * next belongs to the step that follows. Real view animations are switched on for every test and
 * restored afterwards.
 */
package com.smart.mdcardealer.activity;

import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;

import com.smart.mdcardealer.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowView;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CarAllGarageActivityTest extends PublishJobs {

    /**
     * These are the list and edit endpoints. Both are answered and read by path, and `tab` and the
     * edit assertions depend on them.
     */
    private static final String LIST = "/muc/v6/cardealers/b2b/android/my_garage_list/";
    private static final String EDIT = "/muc/v6/cardealers/b2b/android/garage_edit/";

    /**
     * The "publish" hint's endless AnimationSet never ends under Robolectric's simulated view animations (the
     * looper would never be idle); with the real ones it only runs when drawn.
     */
    @Before
    public void realViewAnimations() {
        // This must run before the activity opens, since the hint's animation starts when the
        // screen does. `@After` turns it back off so later test classes get the simulated
        // animations again.
        ShadowView.setUseRealViewAnimations(true);
    }

    @After
    public void simulatedViewAnimations() {
        ShadowView.setUseRealViewAnimations(false);
    }

    /** A my_garage_list answer with one car per status, ids from 31 on. */
    static String garage(String... statuses) {
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < statuses.length; i++) {
            // Row i gets id 31 + i, so `garage("INSTOCK", "INSTOCK")` yields ids 31 and 32, which
            // the delete test relies on. Every row has the same car, guide price 152000 and final
            // price 150000, which is why the screen shows 15.20万.
            rows.append(i == 0 ? "" : ",").append("{\"id\":").append(31 + i).append(",\"brand\":\"丰田\",\"series\":\"凯美瑞\",")
                    .append("\"model\":\"2020款 2.5G 豪华版\",\"location\":\"杭州\",\"status\":\"").append(statuses[i])
                    .append("\",\"guide_price\":\"152000\",\"final_price\":\"150000\",\"exhaust_emission\":\"国六\",")
                    .append("\"miles\":\"31000\",\"register_time\":\"2020-08\",\"instock_days\":10,\"sales_mode\":0}");
        }
        // With no statuses the data array is empty, which is how the tests produce the
        // empty-garage state.
        return "{\"errcode\":0,\"errmsg\":\"ok\",\"data\":[" + rows + "]}";
    }

    private static CarAllGarageActivity openGarage() {
        CarAllGarageActivity garage = open(CarAllGarageActivity.class);
        // Opening asks for the counts and then the list. Waiting for both before settling keeps
        // the page from being read half-loaded.
        request("/garage_count/");
        request(LIST);
        settle(300);
        return garage;
    }

    /** Taps a tab, and waits for its page's list (answered with these statuses) to be asked for and shown. */
    private static void tab(CarAllGarageActivity garage, int tab, String... statuses) {
        // The reset drops the last list request, so `Backend.last(LIST)` afterwards can only be
        // the one this tab click caused.
        Backend.reset();
        Backend.answer(LIST, garage(statuses));
        garage.findViewById(tab).performClick();
        request(LIST);
        settle(300);
    }

    /** The Me tab's garage row; counts on the tabs, the on-sale cars, the publish hint, a car's page. */
    @Test
    public void myGarageFromTheMeTab() {
        Backend.answer(LIST, garage("ONSALE"));
        // `meRow` yields the intent the Me tab's garage row starts. Position 0 selects the first
        // tab, which is the one whose list request carries ONSALE.
        Intent next = meRow(R.id.garageLayout);
        assertEquals(0, next.getIntExtra("position", -1));
        CarAllGarageActivity garage = open(CarAllGarageActivity.class, next);
        request("/garage_count/");
        assertTrue(request(LIST).body.contains("\"status\":\"ONSALE\""));
        waitFor("the on-sale car", () -> screen(garage).contains("指导价：15.20万"));
        // The badge values 1 and 3 come from the default garage_count answer, not from the single
        // listed car.
        assertEquals("1", ((android.widget.TextView) garage.findViewById(R.id.assessed_count_text)).getText().toString());
        assertEquals("3", ((android.widget.TextView) garage.findViewById(R.id.onsale_count_text)).getText().toString());
        assertFalse(screen(garage).contains("确认上架"));
        // With a listed car the publish hint popup is showing. The empty-garage test checks the
        // opposite, allowing for a popup that was never created.
        assertTrue(garage.popupWindow.isShowing());

        // The row text is brand, series and model joined by spaces. Tapping it opens the detail
        // for id 31, the first row.
        tap(garage, "丰田 凯美瑞 2020款 2.5G 豪华版");
        Intent detail = started();
        assertEquals(CarDetailDealerActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(31, detail.getIntExtra("car_id", -1));
        assertEquals("car_garage", detail.getStringExtra("type"));
    }

    /** An empty garage offers to publish; each tab, labelled after its page, asks for its status (evaluation ASSESSED, on sale ASSESSING, waiting INSTOCK, end CONFIRMED). */
    @Test
    public void tabsListTheirStatuses() {
        Backend.answer(LIST, garage());
        CarAllGarageActivity garage = openGarage();
        assertTrue(garage.findViewById(R.id.rl_empty_layout).isShown());
        // `popupWindow` may still be null when nothing was listed, so the null test comes first.
        assertFalse(garage.popupWindow != null && garage.popupWindow.isShowing());
        garage.findViewById(R.id.btn_refresh_publish).performClick();
        assertEquals(PublishCarActivity.class.getName(), started().getComponent().getClassName());
        // Each entry is the status the tab must ask for, a text that row shows (or null to skip
        // that check) and the tab's label.
        String[][] tabs = {{"ASSESSED", "确认上架", "已评估"}, {"ASSESSING", "指导价：评估中", "评估中"},
                {"INSTOCK", "提交", "未上架"}, {"CONFIRMED", null, "已结束"}};
        int[] ids = {R.id.evaluation_layout, R.id.onsale_layout, R.id.waiting_layout, R.id.end_layout};
        int[] labels = {R.id.evaluation_label, R.id.onsale_label, R.id.no_on_label, R.id.end_label};
        for (int i = 0; i < ids.length; i++) {
            // The label is read before the tab is tapped, so it checks the label as it stands when
            // the screen is opened.
            assertEquals(tabs[i][2], ((android.widget.TextView) garage.findViewById(labels[i])).getText().toString());
            tab(garage, ids[i], tabs[i][0]);
            assertTrue(Backend.last(LIST).body, Backend.last(LIST).body.contains("\"status\":\"" + tabs[i][0] + "\""));
            // The screen dump in the message shows which status failed. A null expected text
            // passes whatever the end tab shows.
            assertTrue(tabs[i][0] + " " + screen(garage), tabs[i][1] == null || screen(garage).contains(tabs[i][1]));
        }
    }

    /** An assessed car is put on sale: garage_edit ONSALE, "操作成功", the row goes and the counts are asked again. */
    @Test
    public void assessedCarGoesOnSale() throws Exception {
        Backend.answer(LIST, garage());
        CarAllGarageActivity garage = openGarage();
        tab(garage, R.id.evaluation_layout, "ASSESSED");
        assertTrue(screen(garage).contains("指导价：15.20万"));
        tap(garage, "确认上架");
        // `sent` reads the JSON body of the garage_edit call made by the tap. Status ONSALE and
        // car_id 31 mean the first assessed row goes on sale.
        JSONObject sent = sent(EDIT);
        assertEquals("ONSALE", sent.getString("status"));
        assertEquals(31, sent.getInt("car_id"));
        waitFor("the done toast", () -> "操作成功".equals(toast()));
        // After the success toast the screen asks for the counts again. Waiting for that request
        // before settling lets the removed row disappear before it is checked.
        request("/garage_count/");
        settle(100);
        assertFalse(screen(garage).contains("确认上架"));
    }

    /** An in-stock car is sent for valuation (ASSESSING), or deleted (INVALID) after the confirm dialog. */
    @Test
    public void inStockCarIsSubmittedOrDeleted() throws Exception {
        Backend.answer(LIST, garage());
        CarAllGarageActivity garage = openGarage();
        // Two in-stock rows are listed. "提交" sends the first (id 31) to ASSESSING. The later "更多"
        // then acts on id 32, as the last assertion shows.
        tab(garage, R.id.waiting_layout, "INSTOCK", "INSTOCK");
        tap(garage, "提交");
        JSONObject sent = sent(EDIT);
        assertEquals("ASSESSING 31", sent.getString("status") + " " + sent.getInt("car_id"));
        waitFor("the done toast", () -> "操作成功".equals(toast()));

        // The reset makes the second `sent(EDIT)` return the delete call rather than the earlier
        // submit.
        Backend.reset();
        tap(garage, "更多");
        PopupWindow more = shadowOf(app()).getLatestPopupWindow();
        // The "更多" menu is a `PopupWindow` attached to the application, so it is found through the
        // shadow's latest popup and not in the activity's views.
        tap(more.getContentView(), "删除");
        View confirm = dialog().getWindow().getDecorView();
        assertTrue(texts(confirm).contains("是否确认删除该车辆，删除后不可恢复"));
        tap(confirm, "确认删除");
        sent = sent(EDIT);
        assertEquals("INVALID 32", sent.getString("status") + " " + sent.getInt("car_id"));
    }

    /** "指导价已失效" from garage_edit offers a new valuation, which sends the car back to ASSESSING. */
    @Test
    public void expiredGuidePriceOffersRevaluation() throws Exception {
        Backend.answer(LIST, garage());
        CarAllGarageActivity garage = openGarage();
        tab(garage, R.id.evaluation_layout, "ASSESSED");
        // An errcode of -1 with this errmsg is the case that triggers the expired-price dialog.
        // The message is also shown as the toast.
        Backend.answer(EDIT, "{\"errcode\":-1,\"errmsg\":\"指导价已失效\"}");
        tap(garage, "确认上架");
        request(EDIT);
        waitFor("the expired dialog", () -> dialog() != null && dialog().isShowing()
                && texts(dialog().getWindow().getDecorView()).contains("指导价已过期，需重新评估后方可上架"));
        assertEquals("指导价已失效", toast());
        // The row stays because the edit failed.
        assertTrue(screen(garage).contains("确认上架"));

        Backend.reset();
        tap(dialog().getWindow().getDecorView(), "重新估价");
        JSONObject sent = sent(EDIT);
        assertEquals("ASSESSING 31", sent.getString("status") + " " + sent.getInt("car_id"));
    }

    /** A count of 0 hides its badge. */
    @Test
    public void zeroCountsHideTheBadges() {
        // This answers the counts with zeros before opening, so both badges go to GONE instead of
        // showing 0.
        Backend.answer("/muc/v6/b2b/garage_count/", "{\"errcode\":0,\"errmsg\":\"ok\",\"data\":{\"assessed\":0,\"onsale\":0}}");
        Backend.answer(LIST, garage());
        CarAllGarageActivity garage = openGarage();
        assertEquals(View.GONE, garage.findViewById(R.id.assessed_count_text).getVisibility());
        assertEquals(View.GONE, garage.findViewById(R.id.onsale_count_text).getVisibility());
    }
}
