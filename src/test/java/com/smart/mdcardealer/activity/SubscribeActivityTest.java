/*
 * Covers the subscribed-cities page opened from the home fragment. The tests check its two car
 * lists and city chips, editing cities in the city picker, dropping one city by its chip,
 * nationwide subscription, folding long chip lists and the empty state. subscribed builds the
 * city-list answer behind the chips, and marked reads the picker's selected cities. Each edit can
 * then be checked both in the request sent and in what the screens show.
 */
package com.smart.mdcardealer.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.smart.mdcardealer.R;
import com.smart.mdcardealer.fragment.BrowseJobs;
import com.smart.mdcardealer.fragment.HomeFragment;
import com.smart.mdcardealer.sort.SortCityActivity;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SubscribeActivityTest extends BrowseJobs {

    /**
     * The endpoint the chips load from, answered anew before each edit so the reload shows the
     * expected chips.
     */
    private static final String CITIES = "/muc/v6/cardealers/b2b/android/sub_city_list/";

    /**
     * Takes alternating id and name arguments: subscribed("2","上海","3","杭州") gives city_list
     * [{"id":2,…},{"id":3,…}]. An odd count throws at cities[i+1], and ids go in unquoted, so they
     * must be numeric text.
     */
    private static String subscribed(String... cities) {
        StringBuilder list = new StringBuilder();
        for (int i = 0; i < cities.length; i += 2) {
            // A comma goes before every entry but the first, and no arguments give an empty
            // city_list.
            list.append(i == 0 ? "" : ",").append("{\"id\":").append(cities[i]).append(",\"city_name\":\"").append(cities[i + 1]).append("\"}");
        }
        return "{\"errcode\":0,\"errmsg\":\"ok\",\"data\":{\"city_list\":[" + list + "]}}";
    }

    /**
     * Opens the home tab, taps its rl_login view and waits for the first subscribed car, so
     * callers start with a loaded list.
     */
    private static SubscribeActivity subscriptions() {
        MainActivity main = home();
        SubscribeActivity page = tapAndOpen(fragment(main, HomeFragment.class).getView().findViewById(R.id.rl_login), SubscribeActivity.class);
        waitFor("the subscribed cars", () -> texts(list(page, R.id.rv)).contains("宝马 3系 2019款 325Li M运动套装"));
        return page;
    }

    /** The cities of the picker shown as subscribed (marked). */
    private static List<String> marked(SortCityActivity picker) {
        List<String> out = new ArrayList<>();
        RecyclerView groups = picker.findViewById(R.id.city_recycler);
        // Only rows the RecyclerViews have laid out are children, so cities scrolled out of view
        // are not counted.
        for (int g = 0; g < groups.getChildCount(); g++) {
            RecyclerView cells = groups.getChildAt(g).findViewById(R.id.city_detail);
            for (int c = 0; c < cells.getChildCount(); c++) {
                // isShown also needs every parent visible, so a mark inside a hidden cell does not
                // count.
                if (cells.getChildAt(c).findViewById(R.id.iv_selected).isShown()) {
                    out.add(((TextView) cells.getChildAt(c).findViewById(R.id.tv_city)).getText().toString());
                }
            }
        }
        return out;
    }

    /** The bell opens the subscriptions; cities are added and dropped in the picker, and one is removed by its chip. */
    @Test
    public void dealerEditsSubscribedCitiesAndSeesTheirCars() {
        signIn(1);
        SubscribeActivity page = subscriptions();
        // The car list asks only for cars in subscribed cities, with only_show_sub 1.
        assertTrue(body("/v2/used_car_list/").contains("\"only_show_sub\":1"));
        RecyclerView chips = list(page, R.id.subscribe_lv);
        // The add chip comes first, ahead of the subscribed cities in list order.
        assertEquals("[+ 添加城市, 北京, 上海]", texts(chips).toString());
        Intent car = tap(row(list(page, R.id.rv), 1).findViewById(R.id.ll_car), CarDetailPersonalActivity.class);
        assertEquals(2, car.getIntExtra("car_id", 0));
        // The second tab: the wholesale cars in the subscribed cities.
        page.findViewById(R.id.tab_1).performClick();
        assertTrue(body("/b2b/android/car_list/").contains("\"only_show_sub\":1"));
        waitFor("the wholesale cars", () -> texts(list(page, R.id.subscribe_car_list)).contains("本田 雅阁 2019款 260TURBO 豪华版"));

        Intent pick = tap(row(chips, 0).findViewById(R.id.ll_add_subscribe), SortCityActivity.class);
        // The picker is opened with from set to the page's name.
        assertEquals("SubscribeActivity", pick.getStringExtra("from"));
        SortCityActivity picker = cityPicker(pick);
        assertEquals("[北京, 上海]", marked(picker).toString());
        tap(picker, "杭州");
        tap(picker, "北京");
        // Taps toggle: 杭州 is added, 北京 removed and 上海 kept.
        assertEquals("[杭州, 上海]", marked(picker).toString());
        // Answered before submitting so the reload after the edit shows the new cities.
        Backend.answer(CITIES, subscribed("2", "上海", "3", "杭州"));
        picker.findViewById(R.id.subscribe_btn).performClick();
        assertTrue(picker.isFinishing());
        // Each id is followed by a comma, so ids 2 and 3 are sent as "2,3,".
        assertEquals("{\"city_ids\":\"2,3,\"}", request("/sub_city_edit/").body);
        waitFor("the new chips", () -> texts(chips).toString().equals("[+ 添加城市, 上海, 杭州]"));

        Backend.reset();
        Backend.answer(CITIES, subscribed("3", "杭州"));
        // Row 1 is the first city chip, 上海, since row 0 is the add chip.
        row(chips, 1).findViewById(R.id.iv_close).performClick();
        assertTrue(texts(dialog().getWindow().getDecorView()).contains("是否忽略上海的上架通知"));
        dialog().findViewById(R.id.tv_subscribe).performClick();
        // Confirming sends only the remaining ids, here "3,".
        assertEquals("{\"city_ids\":\"3,\"}", request("/sub_city_edit/").body);
        waitFor("the last chip", () -> texts(chips).toString().equals("[+ 添加城市, 杭州]"));
    }

    /** "全国" replaces every other city; more than seven chips fold behind 展开/收起. */
    @Test
    public void nationwideReplacesTheCitiesAndLongListsFold() {
        signIn(1);
        Backend.answer(CITIES, subscribed("1", "北京", "2", "上海", "3", "杭州", "4", "深圳", "5", "广州", "6", "成都", "7", "武汉", "8", "西安"));
        SubscribeActivity page = subscriptions();
        View fold = page.findViewById(R.id.expand_layout);
        // Eight cities are more than the seven shown unfolded, so the fold control appears.
        assertTrue(fold.isShown());
        fold.performClick();
        assertEquals("收起", ((TextView) page.findViewById(R.id.expand_text)).getText().toString());
        fold.performClick();
        assertEquals("展开", ((TextView) page.findViewById(R.id.expand_text)).getText().toString());

        SortCityActivity picker = cityPicker(tap(page.findViewById(R.id.add_city), SortCityActivity.class));
        tap(picker, "全国");
        picker.findViewById(R.id.subscribe_btn).performClick();
        // Choosing 全国 sends an empty city_ids instead of a list of cities.
        assertEquals("{\"city_ids\":\"\"}", request("/sub_city_edit/").body);
        // The cache then holds a single entry with id 0 for 全国.
        assertTrue(prefs().getString("subscribe_cache", ""), prefs().getString("subscribe_cache", "").contains("[{\"id\":0,\"city_name\":\"全国\"}]"));
    }

    /** No subscribed car: the notice's button goes to the wholesale tab; a favourite here passes the certification gate. */
    @Test
    public void emptyListLeadsToWholesaleCars() {
        signIn(0);
        SubscribeActivity page = subscriptions();
        // With this sign-in, favouriting stops at a dialog about identity review.
        row(list(page, R.id.rv), 0).findViewById(R.id.iv_collection).performClick();
        assertTrue(texts(dialog().getWindow().getDecorView()).contains("小美会尽快给您审核身份，请耐心等候"));

        // An empty data array is what brings out the empty notice.
        Backend.answer("/muc/v6/cardealers/android/v2/used_car_list/", "{\"errcode\":0,\"errmsg\":\"ok\",\"data\":[]}");
        page.findViewById(R.id.tab_0).performClick();
        ((com.scwang.smart.refresh.layout.SmartRefreshLayout) page.findViewById(R.id.refreshLayout)).autoRefresh();
        // Lets the refresh run before waiting for the notice.
        pass(1500);
        waitFor("the notice", () -> page.findViewById(R.id.empty_button).isShown());
        assertEquals("查看批发车源", ((TextView) page.findViewById(R.id.empty_button)).getText().toString());
        // The notice's button leads to main tab 1, the wholesale cars.
        assertEquals(1, mainTabOf(page.findViewById(R.id.empty_button)));
    }
}
