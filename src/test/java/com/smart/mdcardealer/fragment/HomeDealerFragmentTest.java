/*
 * Covers the Sell tab of MainActivity, the wholesale list loaded from car_list. Each row shows a
 * countdown to its bidding_end_time, kept on the list's clock from the server's current_time, plus
 * a favourite toggle and a tap into the dealer detail. The tab also offers a city picker, search,
 * the hall and publishing: these need login, and publishing also needs certification.
 * sign_check_list decides whether the unread-subscription dot shows. sellTab switches tabs only
 * after BrowseJobs.home has seen the home list load.
 */
package com.smart.mdcardealer.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.smart.mdcardealer.R;
import com.smart.mdcardealer.activity.CarDetailDealerActivity;
import com.smart.mdcardealer.activity.CarHallActivity;
import com.smart.mdcardealer.activity.CertificationActivity;
import com.smart.mdcardealer.activity.MainActivity;
import com.smart.mdcardealer.activity.PhoneActivity;
import com.smart.mdcardealer.activity.PublishCarActivity;
import com.smart.mdcardealer.activity.SearchActivity;
import com.smart.mdcardealer.sort.SortCityActivity;

import org.junit.Test;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class HomeDealerFragmentTest extends BrowseJobs {

    /**
     * The full path, used both to answer the list and, as a suffix, to wait for its request.
     */
    private static final String LIST = "/muc/v6/cardealers/b2b/android/car_list/";

    private static String time(RecyclerView cars, int position) {
        return ((TextView) row(cars, position).findViewById(R.id.tv_time)).getText().toString();
    }

    private static MainActivity sellTab() {
        MainActivity main = home();
        main.findViewById(R.id.rb_sell).performClick();
        // Gives the tab's fragment time to start its first load.
        settle(200);
        return main;
    }

    /** Wholesale cars with their countdown and the unread-subscription dot; favourites, a car, the city, search, the hall and publishing. */
    @Test
    public void dealerBrowsesWholesaleCars() {
        signIn(1);
        MainActivity main = sellTab();
        RecyclerView cars = list(main, R.id.home_car_detail_recommend_recycler);
        // Only the prefix is compared, because the seconds keep ticking: row 2 has about 24 hours
        // left and row 0 about 8.
        waitFor("the countdowns", () -> time(cars, 2).startsWith("距下架 23:59:"));
        assertTrue(time(cars, 0), time(cars, 0).startsWith("距下架 07:59:"));
        assertTrue(texts(cars).contains("本田 雅阁 2019款 260TURBO 豪华版"));

        // Row 1 starts as a favourite, so its star cancels; row 0 starts without, so its star
        // adds. Each request posts only car_id.
        row(cars, 1).findViewById(R.id.iv_collection).performClick();
        assertEquals("car_id=22", request("/collection_cancel/").body);
        waitFor("the toast", () -> "取消收藏成功".equals(toast()));
        row(cars, 0).findViewById(R.id.iv_collection).performClick();
        assertEquals("car_id=21", request("/collection_add/").body);
        waitFor("the toast", () -> "收藏成功".equals(toast()));
        assertEquals(23, tap(row(cars, 2).findViewById(R.id.ll_car), CarDetailDealerActivity.class).getIntExtra("car_id", 0));

        SortCityActivity picker = cityPicker(tap(main.findViewById(R.id.sell_city_name), SortCityActivity.class));
        Backend.reset();
        // Set after reset and before the city choice, so the check that follows the reload reports
        // unread subscription cars.
        Backend.answer("/muc/v6/users/v1/sign_check_list/", "{\"errcode\":0,\"errmsg\":\"ok\",\"data\":{\"has_unread_sub_car\":true}}");
        tap(picker, "深圳");
        // The reload for the new city starts again at page 1, 10 cars per page.
        assertTrue(URLDecoder.decode(request(LIST).body, StandardCharsets.UTF_8).startsWith("region=深圳&size=10&page=1"));
        View unread = main.findViewById(R.id.overlay_view);
        waitFor("the dot on 订阅", () -> unread.getVisibility() == View.VISIBLE);
        Backend.reset();
        ((SmartRefreshLayout) cars.getParent()).autoRefresh();
        waitFor("the dot gone", () -> unread.getVisibility() == View.GONE);   // all read now
        Intent search = tap(main.findViewById(R.id.sell_search_edit), SearchActivity.class);
        assertEquals("dealerCar", search.getStringExtra("type"));
        assertEquals("深圳", search.getStringExtra("address"));
        tap(main.findViewById(R.id.sell_publish_hall_layout), CarHallActivity.class);
        tap(main.findViewById(R.id.sell_publish_car_layout), PublishCarActivity.class);
        // A not-certified profile (-1). Leaving and re-entering the tab before the tap makes
        // publishing open CertificationActivity.
        prefs().edit().putString("user_info", profile(-1)).commit();
        main.findViewById(R.id.rb_home).performClick();
        main.findViewById(R.id.rb_sell).performClick();
        tap(main.findViewById(R.id.sell_publish_car_layout), CertificationActivity.class);
    }

    /** Logged out, the hall and publishing ask for login first, as the centre publish button does. */
    @Test
    public void hallAndPublishAskForLoginFirst() {
        // The agreement is accepted but nobody is logged in, so both entries open PhoneActivity.
        prefs().edit().putBoolean("has_show", true).commit();
        MainActivity main = sellTab();
        tap(main.findViewById(R.id.sell_publish_hall_layout), PhoneActivity.class);
        tap(main.findViewById(R.id.sell_publish_car_layout), PhoneActivity.class);
    }

    /** The countdown runs on the list's own clock from the server's current_time and ends at "已结束". */
    @Test
    public void countdownEndsAtTheEndTime() {
        // current_time is two seconds before bidding_end_time, 17:59:58 against 18:00:00, so the
        // row reads 00:00:01 a second later and 已结束 when the time runs out.
        Backend.answer(LIST, "{\"errcode\":0,\"errmsg\":\"ok\",\"current_time\":\"2026-12-01 17:59:58\",\"data\":[{\"id\":31,"
                + "\"brand\":\"奥迪\",\"series\":\"A6L\",\"model\":\"2021款\",\"guide_price\":\"400000\",\"register_time\":\"2021-01\","
                + "\"miles\":\"10000\",\"sales_mode\":1,\"bidding_start_time\":\"2026-12-01 09:00:00\","
                + "\"bidding_end_time\":\"2026-12-01 18:00:00\",\"is_collection\":false}]}");
        signIn(1);
        MainActivity main = sellTab();
        RecyclerView cars = list(main, R.id.home_car_detail_recommend_recycler);
        waitFor("one second left", () -> time(cars, 0).equals("距下架 00:00:01"));
        waitFor("the end", () -> time(cars, 0).equals("已结束"));
    }

    /** No wholesale car: the empty notice shows and the tab's mask over the home screen stays off. */
    @Test
    public void emptyListShowsTheNotice() {
        // Answered before home(), so the first wholesale load already gets an empty data array.
        Backend.answer(LIST, "{\"errcode\":0,\"errmsg\":\"ok\",\"data\":[]}");
        prefs().edit().putBoolean("has_show", true).commit();
        MainActivity main = home();
        settle(300);
        // With no wholesale cars, the tab's mask over the home screen stays hidden.
        assertEquals(View.GONE, main.findViewById(R.id.mask_view).getVisibility());
        main.findViewById(R.id.rb_sell).performClick();
        settle(200);
        assertEquals("啊哦，暂无批发车源上架～", ((TextView) main.findViewById(R.id.tv_no_data)).getText().toString());
        assertTrue(main.findViewById(R.id.tv_no_data).isShown());
        // The notice's link asks MainActivity for position 0, the Home tab.
        assertEquals(0, mainTabOf(main.findViewById(R.id.tv_develop_plan)));   // 查看个人车源: the Home tab
    }
}
