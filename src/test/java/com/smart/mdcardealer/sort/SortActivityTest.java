/*
 * Tests the brand picker, SortActivity, and the series and model pickers it leads to. The extra
 * from decides where a picked brand goes: recordActivity returns it as a result,
 * SendPurchaseActivity moves on to CarSeriesActivity, and no extra only shows a toast. From the
 * publish form, brand, series and model are picked in turn, and the form receives the combined
 * name.
 */
package com.smart.mdcardealer.sort;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.smart.mdcardealer.R;
import com.smart.mdcardealer.activity.MainActivity;
import com.smart.mdcardealer.activity.PublishCarActivity;
import com.smart.mdcardealer.activity.PurchaseJobs;

import org.junit.Test;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SortActivityTest extends PurchaseJobs {

    /** As publishing uses it: brand (a hot one), series, model; the publish form shows all three. */
    @Test
    public void publisherPicksBrandSeriesAndModel() throws Exception {
        certifiedDealer();
        MainActivity main = open(MainActivity.class);
        PublishCarActivity publish = tapAndOpen(main.findViewById(R.id.publish_car), PublishCarActivity.class);
        SortActivity brands = tapAndOpen(publish.findViewById(R.id.et_car_name), SortActivity.class);
        waitFor("the brands", () -> screen(brands).contains("热门品牌"));
        tapText(brands, "宝马");                                      // the first hot brand
        CarSeriesActivity series = open(CarSeriesActivity.class, started());
        // Each step asks the backend with the previous pick's id: the brand's brandid here, then
        // the series' series_id.
        assertTrue(request("/series_list/").body.contains("brandid=2"));
        waitFor("the series", () -> screen(series).contains("3系"));
        tapText(series, "3系");
        CarModelActivity models = open(CarModelActivity.class, started());
        assertTrue(request("/models_list/").body.contains("series_id=21"));
        waitFor("the models", () -> screen(models).contains("2020款 325Li M运动套装"));
        tapText(models, "2020款 325Li M运动套装");
        assertTrue(models.isFinishing());
        // The form joins brand, series and model with spaces.
        assertEquals("宝马 3系 2020款 325Li M运动套装", ((TextView) publish.findViewById(R.id.et_car_name)).getText().toString());
    }

    /** The brand list: each brand once, by first letter, "#" last; a letter of the side bar with no brand is harmless. */
    @Test
    public void brandsSortedOnceEachUnderTheHotRow() throws Exception {
        // The groups arrive out of order (F, #, A, B) so that the sorting can be seen; the hot
        // brand comes from hots, outside result.
        Backend.answer("/muc/v6/customer/android/v1/brand_list/", "{\"errcode\":0,\"errmsg\":\"ok\",\"res\":{\"result\":["
                + "{\"id\":6,\"brand_name\":\"丰田\",\"first_letter\":\"F\"},{\"id\":9,\"brand_name\":\"其他\",\"first_letter\":\"#\"},"
                + "{\"id\":1,\"brand_name\":\"奥迪\",\"first_letter\":\"A\"},{\"id\":2,\"brand_name\":\"宝马\",\"first_letter\":\"B\"}]},"
                + "\"hots\":[{\"id\":5,\"brand_name\":\"大众\"}]}");
        SortActivity sort = open(SortActivity.class, new Intent(app(), SortActivity.class).putExtra("from", "SendPurchaseActivity"));
        waitFor("the brands", () -> screen(sort).contains("其他"));
        String shown = screen(sort);
        // The list must read: hot row, then A, B, F, and # last; the escaped ] makes 其他 the last
        // entry of the list.
        assertTrue(shown, shown.matches(".*热门品牌, 大众, A, 奥迪, B, 宝马, F, 丰田, #, 其他\\].*"));

        View bar = sort.findViewById(R.id.sideBar);
        long t = SystemClock.uptimeMillis();
        // The y values are the centres of the 4th and 3rd of 27 equal bands of the bar's height,
        // which the notes tie to C and B. There is no C group, so touching it must not fail, and
        // moving on to B updates the letter overlay.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, bar.getHeight() * 3.5f / 27, 0)); // "C"
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 5, bar.getHeight() * 2.5f / 27, 0)); // "B"
        assertEquals("B", ((TextView) sort.findViewById(R.id.letter)).getText().toString());
    }

    /** `from` decides where a picked brand goes: back as a result, on to the series, or only a toast. */
    @Test
    public void fromRoutesThePickedBrand() throws Exception {
        // With recordActivity, the pick comes back as a RESULT_OK result carrying the brand name
        // and id, and no new screen starts.
        SortActivity record = open(SortActivity.class, new Intent(app(), SortActivity.class).putExtra("from", "recordActivity"));
        waitFor("the brands", () -> screen(record).contains("奔驰"));
        tapText(record, "奔驰");
        assertTrue(record.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(record).getResultCode());
        assertEquals("奔驰", shadowOf(record).getResultIntent().getStringExtra("brand"));
        assertEquals(3, shadowOf(record).getResultIntent().getIntExtra("brandId", 0));
        assertNull(started());

        // Without from, a pick only toasts the brand name.
        SortActivity none = open(SortActivity.class);
        waitFor("the brands", () -> screen(none).contains("奔驰"));
        tapText(none, "大众");
        settle(100);
        assertEquals("大众", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertNull(started());

        SortActivity purchase = open(SortActivity.class, new Intent(app(), SortActivity.class).putExtra("from", "SendPurchaseActivity"));
        waitFor("the brands", () -> screen(purchase).contains("奔驰"));
        tapText(purchase, "本田");
        // With SendPurchaseActivity, the pick moves on to the series screen, passing from and the
        // brand id along, and the brand screen closes.
        Intent next = started();
        assertEquals(CarSeriesActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("SendPurchaseActivity", next.getStringExtra("from"));
        assertEquals(4, next.getIntExtra("brandId", 0));
        assertTrue(purchase.isFinishing());
    }
}
