/*
 * Drives the city picker against the backend stub twice. In the first case the city request fails,
 * and typing into the filter must leave the screen open. In the second case letter groups arrive
 * out of order; the test checks their sorted display, filtering by pinyin prefix, full pinyin and
 * Chinese name, the full list coming back on empty text, and the side-bar overlay letter.
 */
package com.smart.mdcardealer.sort;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.smart.mdcardealer.R;
import com.smart.mdcardealer.fragment.BrowseJobs;

import org.junit.Test;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class SortCityActivityTest extends BrowseJobs {

    /** Typing while no city list has come (here it failed) filters nothing. */
    @Test
    public void filterBeforeTheCities() {
        // A nonzero errcode makes this a failed answer, so the picker has no cities to filter.
        Backend.answer("/muc/v6/customer/v1/get_city/", "{\"errcode\":1,\"errmsg\":\"busy\"}");
        SortCityActivity picker = open(SortCityActivity.class, new Intent(app(), SortCityActivity.class).putExtra("from", "SearchActivity"));
        request("/get_city/");
        settle(100);
        ((EditText) picker.findViewById(R.id.search_view)).setText("sh");
        settle(100);
        // The screen is still running after the filter is applied to an empty list.
        assertFalse(picker.isFinishing());
    }

    /** Groups show in the order of their pinyin letter whatever the server's order; a name or its pinyin filters. */
    @Test
    public void citiesInPinyinOrderAndFilteredByPinyin() {
        // Groups are sent as S, all, H, B so that the expected order cannot come from the server.
        Backend.answer("/muc/v6/customer/v1/get_city/", "{\"errcode\":0,\"errmsg\":\"ok\",\"data\":["
                + "{\"word\":\"S\",\"city\":[{\"id\":2,\"cityName\":\"上海\"},{\"id\":4,\"cityName\":\"深圳\"}]},"
                + "{\"word\":\"all\",\"city\":[{\"id\":0,\"cityName\":\"全国\"}]},"
                + "{\"word\":\"H\",\"city\":[{\"id\":3,\"cityName\":\"杭州\"}]},"
                + "{\"word\":\"B\",\"city\":[{\"id\":1,\"cityName\":\"北京\"}]}]}");
        SortCityActivity picker = cityPicker(new Intent(app(), SortCityActivity.class).putExtra("from", "SearchActivity"));
        View cities = picker.findViewById(R.id.city_recycler);
        // The "all" group is shown first under the 定位/全国 header, then B, H and S in letter order.
        assertEquals("[定位/全国, 全国, B, 北京, H, 杭州, S, 上海, 深圳]", texts(cities).toString());
        assertFalse(picker.findViewById(R.id.subscribe_btn).isShown());

        EditText filter = picker.findViewById(R.id.search_view);
        // "sh" is a prefix of both S cities' pinyin, so both stay, with their letter header.
        filter.setText("sh");
        settle(100);
        assertEquals("[S, 上海, 深圳]", texts(cities).toString());
        filter.setText("hangzhou");
        settle(100);
        assertEquals("[H, 杭州]", texts(cities).toString());
        filter.setText("北");
        settle(100);
        assertEquals("[B, 北京]", texts(cities).toString());
        // Clearing the text brings back the whole list, header included.
        filter.setText("");
        settle(100);
        assertEquals("[定位/全国, 全国, B, 北京, H, 杭州, S, 上海, 深圳]", texts(cities).toString());

        View bar = picker.findViewById(R.id.side_bar);
        long t = SystemClock.uptimeMillis();
        // 8.5/27 of the height is the middle of the ninth of 27 equal rows, which the test expects
        // to be H.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, bar.getHeight() * 8.5f / 27, 0));
        TextView overlay = picker.findViewById(R.id.overlay);
        assertEquals("H", overlay.getText().toString());
        assertEquals(View.VISIBLE, overlay.getVisibility());
    }
}
