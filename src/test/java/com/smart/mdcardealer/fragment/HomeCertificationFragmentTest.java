/*
 * Covers the certification tab of MainActivity. Logged out, it sends the user to PhoneActivity and
 * leaves Home checked. Signed in, it loads ONSALE cars from used_car_list for the chosen region
 * and ends the list with a notice row. Only a certified dealer can open a car; others get a
 * dialog. A city picked from this tab reloads both this list and the wholesale list and shows on
 * both tabs, and search opens with the tab's type and city. Backend.reset is called before each
 * step whose request body is then checked.
 */
package com.smart.mdcardealer.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.smart.mdcardealer.R;
import com.smart.mdcardealer.activity.CarDetailCertificationActivity;
import com.smart.mdcardealer.activity.MainActivity;
import com.smart.mdcardealer.activity.PhoneActivity;
import com.smart.mdcardealer.activity.SearchActivity;
import com.smart.mdcardealer.sort.SortCityActivity;

import org.junit.Test;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class HomeCertificationFragmentTest extends BrowseJobs {

    /** The tab asks for login first; then the certified cars, a car behind the gate, the city for both tabs, search. */
    @Test
    public void dealerBrowsesCertifiedCarsByCity() {
        // has_show is set so that the agreement dialog does not cover the tabs.
        prefs().edit().putBoolean("has_show", true).commit();
        MainActivity main = home();
        tap(main.findViewById(R.id.rb_certification), PhoneActivity.class);
        assertTrue(((RadioButton) main.findViewById(R.id.rb_home)).isChecked());

        // Status 0 means under review, so a car tap below gets the waiting dialog instead of the
        // detail.
        signIn(0);
        Backend.reset();
        main.findViewById(R.id.rb_certification).performClick();
        assertTrue(body("/used_car_list/").contains("region=全国&status=ONSALE"));
        RecyclerView cars = list(main, R.id.rvCarCertification);
        waitFor("the certified cars", () -> texts(cars).contains("丰田 凯美瑞 2020款 2.5G 豪华版"));
        // Rows 0 to 2 are cars and row 3 is the closing notice.
        assertEquals("更多车源敬请期待", ((TextView) row(cars, 3).findViewById(R.id.tv_text)).getText().toString());
        row(cars, 2).findViewById(R.id.ll_car).performClick();
        assertTrue(texts(dialog().getWindow().getDecorView()).contains("小美会尽快给您审核身份，请耐心等候"));
        // Only the stored profile changes to certified; the same tap now opens the detail with
        // that row's car_id, 3.
        prefs().edit().putString("user_info", profile(1)).commit();
        assertEquals(3, tap(row(cars, 2).findViewById(R.id.ll_car), CarDetailCertificationActivity.class).getIntExtra("car_id", 0));

        // The tab's own views are looked up through its fragment's view.
        View certTab = fragment(main, CertificationFragment.class).getView();
        Intent pick = tap(certTab.findViewById(R.id.tv_location), SortCityActivity.class);
        assertEquals("SellCarFragment", pick.getStringExtra("from"));
        SortCityActivity picker = cityPicker(pick);
        Backend.reset();
        tap(picker, "上海");
        assertTrue(body("/used_car_list/").contains("region=上海&status=ONSALE"));
        // The wholesale list is reloaded for the same city, and the Sell tab's city label follows
        // it.
        assertTrue(body("/b2b/android/car_list/").contains("region=上海"));
        assertEquals("上海", ((TextView) certTab.findViewById(R.id.tv_location)).getText().toString());
        assertEquals("上海", ((TextView) main.findViewById(R.id.sell_city_name)).getText().toString());

        Intent search = tap(certTab.findViewById(R.id.et_search), SearchActivity.class);
        assertEquals("certification", search.getStringExtra("type"));
        assertEquals("上海", search.getStringExtra("address"));
    }

    /** No certified car: the empty state's button brings up the Home tab's personal cars. */
    @Test
    public void emptyListLeadsToThePersonalCars() {
        signIn(1);
        // personalCars(1, 0) gives an empty list for the certification load.
        Backend.answer("/muc/v6/cardealers/android/v2/used_car_list/", personalCars(1, 0));
        MainActivity main = open(MainActivity.class);
        main.findViewById(R.id.rb_certification).performClick();
        waitFor("the empty state", () -> main.findViewById(R.id.view_personal_button).isShown());
        // The empty state's button asks MainActivity for position 0, the Home tab.
        assertEquals(0, mainTabOf(main.findViewById(R.id.view_personal_button)));
    }
}
