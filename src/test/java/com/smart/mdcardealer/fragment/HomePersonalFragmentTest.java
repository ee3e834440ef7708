/*
 * Drives the home screen's personal-car list through MainActivity against the local Backend, using
 * the helpers BrowseJobs provides. Each test sets its Backend answers and prefs before opening the
 * screen, because the list is requested as the screen opens. Backend.reset() is called partway
 * through a test so that the request log, and body(LIST), show only what follows. The tests cover
 * the first-run dialog, the city filter, the empty state, the login and certification gates,
 * favourites and paging.
 */
package com.smart.mdcardealer.fragment;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.smart.mdcardealer.R;
import com.smart.mdcardealer.activity.CarDetailPersonalActivity;
import com.smart.mdcardealer.activity.CertificationActivity;
import com.smart.mdcardealer.activity.MainActivity;
import com.smart.mdcardealer.activity.PhoneActivity;
import com.smart.mdcardealer.sort.SortCityActivity;

import org.junit.Test;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class HomePersonalFragmentTest extends BrowseJobs {

    /**
     * Backend.answer looks answers up by the exact request path, so the trailing slash has to
     * stay.
     */
    private static final String LIST = "/muc/v6/cardealers/android/v2/used_car_list/";

    /** A new user agrees, sees the personal cars and the banners, and picks a city for the list. */
    @Test
    public void newUserBrowsesPersonalCarsAndPicksCity() {
        MainActivity main = open(MainActivity.class);
        // A fresh start shows the agreement dialog first; the later tests skip it by setting
        // has_show to true before opening.
        dialog().findViewById(R.id.btn_agree).performClick();
        waitFor("the home list", () -> texts(list(main, R.id.recycler_view)).contains("丰田 凯美瑞 2020款 2.5G 豪华版"));
        String shown = texts(list(main, R.id.recycler_view)).toString();
        assertTrue(shown, shown.contains("宝马 3系 2019款 325Li M运动套装") && shown.contains("大众 帕萨特 2018款 330TSI 豪华版"));
        assertEquals(2, ((android.view.ViewGroup) main.findViewById(R.id.bannerIndicatorContainer)).getChildCount());

        Intent pick = tap(main.findViewById(R.id.tv_city), SortCityActivity.class);
        assertEquals("HomeFragment", pick.getStringExtra("from"));
        SortCityActivity picker = cityPicker(pick);
        // Clears the request log, and any answers set with Backend.answer, so that the list
        // request checked below is the one sent by the city pick.
        Backend.reset();
        tap(picker, "杭州");
        assertTrue(picker.isFinishing());
        // The reload carries the picked city as region, next to status=CONSIGN.
        assertTrue(body(LIST).contains("region=杭州&status=CONSIGN"));
        assertEquals("杭州", ((TextView) main.findViewById(R.id.tv_city)).getText().toString());
        assertEquals(1, mainTabOf(main.findViewById(R.id.tab_layout1)));   // 批发车源 are on the Sell tab
    }

    /** No personal car: the empty state's button brings up the Sell tab's wholesale cars. */
    @Test
    public void emptyListLeadsToTheWholesaleCars() {
        // An answer with no cars, so the list is empty from the start.
        Backend.answer(LIST, personalCars(1, 0));
        prefs().edit().putBoolean("has_show", true).commit();
        MainActivity main = open(MainActivity.class);
        waitFor("the empty state", () -> main.findViewById(R.id.refresh_data_text).isShown());
        assertEquals(1, mainTabOf(main.findViewById(R.id.refresh_data_text)));
    }

    /** The login gate: logged out, a car, its favourite, the list footer and the bell all lead to login. */
    @Test
    public void loggedOutTapsAskForLogin() {
        prefs().edit().putBoolean("has_show", true).commit();
        MainActivity main = home();
        RecyclerView cars = list(main, R.id.recycler_view);
        tap(row(cars, 0).findViewById(R.id.ll_car), PhoneActivity.class);
        tap(row(cars, 0).findViewById(R.id.iv_collection), PhoneActivity.class);
        // Logged out, position 3, right after the cars, holds the login footer rather than a car.
        assertEquals("登陆后查看更多 》", ((TextView) row(cars, 3).findViewById(R.id.tv_text)).getText().toString());
        tap(row(cars, 3).findViewById(R.id.tv_text), PhoneActivity.class);
        tap(main.findViewById(R.id.rl_login), PhoneActivity.class);
        // The favourite tap only led to login: no add_collection request reached the backend.
        assertEquals(null, Backend.last("add_collection/"));
    }

    /** The certification gate in front of a car: under review shows the notice, not certified opens certification. */
    @Test
    public void certificationStatusDecidesWhatACarOpens() {
        // Status 0 is under review, so the first tap opens no screen and only shows the waiting
        // notice.
        signIn(0);
        MainActivity main = home();
        RecyclerView cars = list(main, R.id.recycler_view);
        row(cars, 0).findViewById(R.id.ll_car).performClick();
        assertEquals(null, started());
        assertTrue(texts(dialog().getWindow().getDecorView()).contains("小美会尽快给您审核身份，请耐心等候"));

        // user_info is rewritten in prefs between taps without reopening the screen, so the gate
        // must read the status at each tap; -1 sends the user to certification.
        prefs().edit().putString("user_info", profile(-1)).commit();
        tap(row(cars, 0).findViewById(R.id.ll_car), CertificationActivity.class);

        prefs().edit().putString("user_info", profile(1)).commit();
        Intent detail = tap(row(cars, 1).findViewById(R.id.ll_car), CarDetailPersonalActivity.class);
        assertEquals(2, detail.getIntExtra("car_id", 0));
        assertEquals(1, detail.getIntExtra("position", -1));
    }

    /** A certified dealer favourites one car and drops the favourite of another. */
    @Test
    public void favouritesToggleWithToasts() {
        signIn(1);
        MainActivity main = home();
        RecyclerView cars = list(main, R.id.recycler_view);
        // Row 0 is not yet a favourite and row 1 is, so the same icon adds one and cancels the
        // other; each request body names the car's used_car_id.
        row(cars, 0).findViewById(R.id.iv_collection).performClick();
        assertEquals("used_car_id=1", request("/add_collection/").body);
        waitFor("the toast", () -> "收藏成功".equals(toast()));

        row(cars, 1).findViewById(R.id.iv_collection).performClick();
        assertEquals("used_car_id=2", request("/cancel_collection/").body);
        waitFor("the toast", () -> "取消收藏成功".equals(toast()));
    }

    /** Paging: a full page of ten has no footer; pulling up asks for page 2 and appends it, and a short page ends the list. */
    @Test
    public void loadMoreAppendsTheNextPage() {
        signIn(1);
        Backend.answer(LIST, personalCars(1, 10));
        MainActivity main = open(MainActivity.class);
        RecyclerView cars = list(main, R.id.recycler_view);
        waitFor("ten cars", () -> cars.getAdapter().getItemCount() == 10);

        // Clears the log and the ten-car answer, then answers the next page with three cars
        // numbered from 11.
        Backend.reset();
        Backend.answer(LIST, personalCars(11, 3));
        ((SmartRefreshLayout) main.findViewById(R.id.refresh_layout)).autoLoadMore();
        pass(1500);
        // The item count of exactly 10 shows that the full first page got no footer; this request
        // asks for page 2 with a page size of 10.
        assertTrue(body(LIST).endsWith("status=CONSIGN&size=10&page=2"));
        // 10 cars + 3 new cars + 1 end footer = 14 items, because a page of 3, fewer than 10, ends
        // the list.
        waitFor("the next page", () -> cars.getAdapter().getItemCount() == 14);
        cars.scrollToPosition(13);
        settle(200);
        // Position 12 is the 13th car, the third of the page that starts at 11, hence 车13.
        assertEquals("车13", ((TextView) row(cars, 12).findViewById(R.id.tv_carDesc)).getText().toString());
        assertEquals("更多车源敬请期待", ((TextView) row(cars, 13).findViewById(R.id.tv_text)).getText().toString());
    }
}
