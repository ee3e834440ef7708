/*
 * Tests SearchActivity against the recorded backend: keyword search across three sources,
 * favourites, car taps, tabs, city change, history, empty input, failure, and the login and
 * certification gates. The dealer list is posted form-encoded to DEALER; the personal results come
 * from JSON bodies, one carrying CONSIGN and one ONSALE. Backend.reset is called just before the
 * step under test, so request checks see only what that step sent. search opens the screen
 * directly with an address and a type extra, and the type decides which result list and gate
 * appear.
 */
package com.smart.mdcardealer.activity;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.smart.mdcardealer.R;
import com.smart.mdcardealer.fragment.BrowseJobs;
import com.smart.mdcardealer.fragment.HomeFragment;
import com.smart.mdcardealer.sort.SortCityActivity;

import org.junit.Test;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SearchActivityTest extends BrowseJobs {

    private static final String PERSONAL = "/muc/v6/cardealers/android/v2/used_car_list/";
    private static final String DEALER = "/muc/v6/cardealers/b2b/android/car_list/";

    /**
     * Opens the screen with the region in "address" and the result mode in "type", bypassing the
     * home screen.
     */
    private static SearchActivity search(String address, String type) {
        return open(SearchActivity.class, new Intent(app(), SearchActivity.class).putExtra("address", address).putExtra("type", type));
    }

    /** Types a keyword and presses the keyboard's search key. */
    private static void find(SearchActivity search, String keyword) {
        EditText box = search.findViewById(R.id.et_search);
        box.setText(keyword);
        // Sends the keyboard's search action straight to the box, the same path the search key
        // takes.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        settle(100);
    }

    /**
     * Returns the resource id the favourite icon's drawable was created from, so its state can be
     * compared with a mipmap id.
     */
    private static int icon(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.iv_collection)).getDrawable()).getCreatedFromResId();
    }

    /** From the home search box, a keyword searches the three sources; favourites, a car, the tabs, the city. */
    @Test
    public void dealerSearchesTheThreeSources() {
        signIn(1);
        MainActivity main = home();
        SearchActivity search = tapAndOpen(fragment(main, HomeFragment.class).getView().findViewById(R.id.et_search), SearchActivity.class);
        // Clears the requests made while the home screen and search screen opened, so body(DEALER)
        // is the keyword search's.
        Backend.reset();
        find(search, "宝马");
        assertTrue(body(DEALER).startsWith("size=10&page=1&region=全国&keyword=宝马&search_type=1"));
        waitFor("the personal results", () -> texts(list(search, R.id.rv_search_car_personal)).contains("丰田 凯美瑞 2020款 2.5G 豪华版"));
        assertTrue(texts(list(search, R.id.recycle_view_car_list)).contains("奔驰 C级 2018款 C 200 L 运动版"));
        // The personal requests are JSON, so keyword and region appear as quoted JSON fields
        // rather than form pairs.
        String personal = Backend.requests().stream().filter(r -> r.body.contains("CONSIGN")).findFirst().get().body;
        assertTrue(personal, personal.contains("\"keyword\":\"宝马\"") && personal.contains("\"region\":\"全国\""));
        assertTrue(Backend.requests().stream().anyMatch(r -> r.body.contains("ONSALE") && r.body.contains("\"keyword\":\"宝马\"")));

        RecyclerView cars = list(search, R.id.rv_search_car_personal);
        // The favourite call is answered with an error, so the row's icon must end on the normal
        // icon.
        Backend.answer("/muc/v6/cardealers/android/v1/add_collection/", "{\"errcode\":1,\"errmsg\":\"busy\"}");
        row(cars, 0).findViewById(R.id.iv_collection).performClick();
        assertEquals("used_car_id=1", request("/android/v1/add_collection/").body);
        waitFor("the icon back", () -> icon(row(cars, 0)) == R.mipmap.collection_icon_c_normal2);
        Intent car = tap(row(cars, 1).findViewById(R.id.ll_car), CarDetailPersonalActivity.class);
        // The second personal row leads to car 2 in "dealing" mode.
        assertEquals(2, car.getIntExtra("car_id", 0));
        assertEquals("dealing", car.getStringExtra("type"));

        search.findViewById(R.id.ll_dealer).performClick();
        // The dealer tab is page 2 of the pager.
        assertEquals(2, ((ViewPager) search.findViewById(R.id.vp_search)).getCurrentItem());
        row(list(search, R.id.recycle_view_car_list), 0).findViewById(R.id.iv_collection).performClick();
        assertEquals("car_id=21", request("/b2b/android/collection_add/").body);

        SortCityActivity picker = cityPicker(tap(search.findViewById(R.id.tv_city), SortCityActivity.class));
        // Reset after the picker opens, so only requests caused by the city change are counted.
        Backend.reset();
        tap(picker, "杭州");
        assertTrue(body(DEALER).startsWith("size=10&page=1&region=杭州&keyword=宝马"));
        assertEquals("杭州", ((android.widget.TextView) search.findViewById(R.id.tv_city)).getText().toString());
        // Bodies are URL-decoded before matching, because the form-encoded dealer body carries the
        // city encoded; exactly three means one request per source.
        waitFor("the three sources in 杭州", () -> Backend.requests().stream().filter(r -> java.net.URLDecoder.decode(r.body, java.nio.charset.StandardCharsets.UTF_8).contains("杭州")).count() == 3);
    }

    /** The history: newest first, a repeated keyword moves to the front, a tapped one searches again, "clear" empties it. */
    @Test
    public void historyKeptNewestFirstWithoutRepeats() {
        // History is stored oldest first and shown newest first, so this seed lists as 宝马 then 奥迪.
        prefs().edit().putString("search_history", "[\"奥迪\",\"宝马\"]").commit();
        SearchActivity first = search("全国", "personalCar");
        assertEquals("[宝马, 奥迪]", texts(list(first, R.id.rv_history)).toString());
        find(first, "奔驰");
        find(first, "宝马");
        // Searching 宝马 again removes its earlier entry and appends it, so the list has no repeat
        // and the newest is last.
        assertEquals("[\"奥迪\",\"奔驰\",\"宝马\"]", prefs().getString("search_history", ""));

        SearchActivity again = search("全国", "personalCar");
        RecyclerView history = list(again, R.id.rv_history);
        assertEquals("[宝马, 奔驰, 奥迪]", texts(history).toString());
        Backend.reset();
        // Row 2 is the oldest entry, 奥迪; tapping it searches again and moves it to the newest end.
        row(history, 2).findViewById(R.id.rl_history).performClick();
        assertTrue(body(DEALER).contains("keyword=奥迪"));
        assertEquals("[\"奔驰\",\"宝马\",\"奥迪\"]", prefs().getString("search_history", ""));

        again.findViewById(R.id.tv_clear).performClick();
        assertEquals("清除记录", toast());
        // Clearing stores an empty JSON array, not a missing key.
        assertEquals("[]", prefs().getString("search_history", ""));
        assertFalse(again.findViewById(R.id.ll_history).isShown());
    }

    /** An empty keyword, by button or keyboard, asks for one and searches nothing. */
    @Test
    public void emptyKeywordAsksForOne() {
        SearchActivity search = search("全国", "dealerCar");
        search.findViewById(R.id.tv_search).performClick();
        assertEquals("请输入搜索内容", toast());
        // A keyword of only spaces counts as empty.
        find(search, "   ");
        assertEquals("请输入搜索内容", toast());
        // The extra wait lets any late request arrive before their absence is asserted.
        settle(300);
        assertNull(Backend.last(PERSONAL));
        assertNull(Backend.last(DEALER));
    }

    /** A failed search says so; a source without results shows the notice and offers to post a buy request. */
    @Test
    public void failedOrEmptySearch() {
        // The personal source fails while the dealer source succeeds with no data, so the failure
        // toast and the empty notice both appear.
        Backend.answer(PERSONAL, "{\"errcode\":1,\"errmsg\":\"busy\"}");
        Backend.answer(DEALER, "{\"errcode\":0,\"errmsg\":\"ok\",\"data\":[]}");
        SearchActivity search = search("全国", "dealerCar");
        find(search, "宝马");
        waitFor("the failure toast", () -> "搜索失败，请重试！".equals(toast()));
        waitFor("the empty notice", () -> search.findViewById(R.id.none_text).isShown());
        assertTrue(texts(search.findViewById(R.id.recommend_none)).contains("啊哦，暂无相关车源"));
        View publish = search.findViewById(R.id.publish_button);
        assertEquals("发布求购", ((android.widget.TextView) publish).getText().toString());
        tap(publish, SendPurchaseActivity.class);
    }

    /** Results sit behind the login gate, then the certification gate. */
    @Test
    public void resultsBehindLoginAndCertification() {
        // In "certification" mode results show in recycler_home_car with a prompt to log in.
        SearchActivity search = search("全国", "certification");
        find(search, "宝马");
        RecyclerView cars = list(search, R.id.recycler_home_car);
        waitFor("the certified results", () -> texts(cars).contains("登陆后查看更多 》"));
        // While signed out, a car tap leads to the phone login.
        tap(row(cars, 0).findViewById(R.id.ll_car), PhoneActivity.class);

        signIn(0);
        row(cars, 0).findViewById(R.id.ll_car).performClick();
        assertTrue(texts(dialog().getWindow().getDecorView()).contains("小美会尽快给您审核身份，请耐心等候"));
        // With the stored profile replaced by profile(-1), the same tap opens
        // CertificationActivity instead of the review dialog.
        prefs().edit().putString("user_info", profile(-1)).commit();
        tap(row(cars, 0).findViewById(R.id.ll_car), CertificationActivity.class);
    }
}
