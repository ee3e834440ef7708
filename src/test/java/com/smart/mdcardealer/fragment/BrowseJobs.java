/*
 * Gives the browsing tests their shared answers and steps. These are profile JSON for a
 * certification status, a sign-in with it, and MainActivity opened until its home list has loaded.
 * They also include the city picker opened until its cities show, and a used_car_list answer of n
 * generated cars. The steps wait on visible text rather than fixed sleeps, and pass advances the
 * main looper's clock so that countdowns and delayed posts run. Tests rewrite the stored user_info
 * to try another certification status without signing in again.
 */
package com.smart.mdcardealer.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.smart.mdcardealer.AppTest;
import com.smart.mdcardealer.R;
import com.smart.mdcardealer.activity.MainActivity;
import com.smart.mdcardealer.sort.SortCityActivity;

import org.robolectric.annotation.Config;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shared steps of the browsing jobs (not a test class): the tabs of MainActivity, the city picker and
 * the car lists, on a tall screen so that every row of a short list is laid out.
 */
@Config(qualifiers = "w360dp-h1600dp")
public abstract class BrowseJobs extends AppTest {

    /** A profile answer with the given company_info.status (1 certified, 0 under review, -1 not certified). */
    protected static String profile(int status) {
        // status is inserted as a bare number; for example profile(-1) puts "status":-1 inside
        // company_info.
        return "{\"errcode\":0,\"errmsg\":\"ok\",\"data\":{\"cust\":{\"id\":1,\"mobile\":\"13800138000\","
                + "\"company_info\":{\"id\":1,\"status\":" + status + "}}}}";
    }

    /** A dealer who has accepted the agreement and is logged in, with that certification status. */
    protected static void signIn(int status) {
        signIn(profile(status));
    }

    /** Taps the view and returns the main tab that it asks MainActivity to bring up: 0 Home, 1 Sell. */
    protected static int mainTabOf(android.view.View view) {
        // tap returns the intent started for MainActivity; -1 means it carried no position extra.
        return tap(view, MainActivity.class).getIntExtra("position", -1);
    }

    /** MainActivity once its home list shows the first personal car. */
    protected static MainActivity home() {
        MainActivity main = open(MainActivity.class);
        // Waits until the first personal car is bound, not just until the list view exists.
        waitFor("the home list", () -> texts(list(main, R.id.recycler_view)).contains("宝马 3系 2019款 325Li M运动套装"));
        return main;
    }

    /** The body of the last request whose path ends so (waiting for it), form-decoded. */
    protected static String body(String suffix) {
        // Decoding lets asserts compare readable values such as region=全国 instead of their
        // percent-encoded form.
        return URLDecoder.decode(request(suffix).body, StandardCharsets.UTF_8);
    }

    protected static RecyclerView list(Activity a, int id) {
        return a.findViewById(id);
    }

    /** Opens the city picker the app started and waits for its cities. */
    protected static SortCityActivity cityPicker(Intent started) {
        SortCityActivity picker = open(SortCityActivity.class, started);
        // The list counts as filled once 深圳 is among the shown texts.
        waitFor("the cities", () -> texts(picker).contains("深圳"));
        return picker;
    }

    /** Lets animations and delayed posts of the main looper run, as time passes for the user. */
    protected static void pass(long millis) {
        // idleFor moves the paused looper's clock forward and runs everything due in that time;
        // settle then lets follow-up work finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        settle(100);
    }

    /** A used_car_list answer of n personal cars with ids from first, all of today's list. */
    protected static String personalCars(int first, int n) {
        StringBuilder cars = new StringBuilder();
        // Ids run from first to first+n-1; for example personalCars(5, 2) gives ids 5 and 6 with
        // car_num 10005 and 10006, and n of 0 gives an empty data array.
        for (int id = first; id < first + n; id++) {
            // The comma goes only before the second and later cars, so the array stays valid JSON.
            cars.append(cars.length() == 0 ? "" : ",").append("{\"id\":").append(id).append(",\"car_num\":\"").append(10000 + id)
                    .append("\",\"car_attrs\":\"车").append(id).append("\",\"register_time\":\"2019-06\",\"mile\":\"45000\",")
                    .append("\"polish_time\":\"2026-12-01 10:00:00\",\"price\":\"0\",\"expected_price\":\"\",\"is_collection\":false}");
        }
        return "{\"errcode\":0,\"errmsg\":\"ok\",\"data\":[" + cars + "]}";
    }
}
