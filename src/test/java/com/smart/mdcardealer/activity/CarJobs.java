package com.smart.mdcardealer.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.smart.mdcardealer.AppTest;
import com.smart.mdcardealer.R;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/** Shared start of the car detail, bid and order jobs (not a test class): a logged-in, certified dealer. */
public abstract class CarJobs extends AppTest {

    private static final List<ActivityController<? extends Activity>> OPENED = new ArrayList<>();

    /** Opens the activity as AppTest does, and keeps it to be destroyed after the test. */
    protected static <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        OPENED.add(controller);
        settle(300);
        return controller.get();
    }

    protected static <T extends Activity> T open(Class<T> type) {
        return open(type, new Intent(app(), type));
    }

    /** The screens of a test stay subscribed to the app's event bus until destroyed, so that is done here. */
    @After
    public void destroyScreens() {
        for (int i = OPENED.size() - 1; i >= 0; i--) {
            try {
                OPENED.get(i).pause().stop().destroy();
            } catch (RuntimeException e) {
                // a screen already finished or torn down by the app itself
            }
        }
        OPENED.clear();
    }

    /** Logs in a certified dealer (the stand-in's profile answer as user_info), agreement accepted. */
    protected static void certifiedDealer() throws Exception {
        String profile = sample("/muc/v6/cardealers/android/v2/profile/");
        prefs().edit().putBoolean("has_show", true).putBoolean("has_delete", true).putBoolean("isLogin", true)
                .putString("login_token", "t1").putString("phone", "13800138000").putString("user_info", profile).commit();
    }

    /** MainActivity on the given tab (rb_home, rb_certification, rb_sell, rb_me), settled. */
    protected static MainActivity openMain(int tab) throws Exception {
        certifiedDealer();
        MainActivity main = open(MainActivity.class);
        ((RadioGroup) main.findViewById(R.id.rg_main)).check(tab);
        page(main);
        settle(300);
        return main;
    }

    /** The view of MainActivity's page on show. */
    protected static View page(MainActivity main) {
        return page((ViewPager) main.findViewById(R.id.view_pager));
    }

    /** The view of the pager's page on show, once the pager got there (frames run, as drawing would). */
    protected static View page(ViewPager pager) {
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            pager.computeScroll();
        }
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView();
    }

    /** Waits for a shown text under root that contains the given one, and returns its view. */
    protected static TextView text(View root, String part) {
        TextView[] found = new TextView[1];
        waitFor("a text with " + part, () -> (found[0] = find(root, part)) != null);
        return found[0];
    }

    protected static TextView text(Activity a, String part) {
        return text(a.getWindow().getDecorView(), part);
    }

    protected static void tap(Activity a, String part) {
        tap(a.getWindow().getDecorView(), part);
    }

    /** Taps the view showing the text (or its nearest clickable parent). */
    protected static void tap(View root, String part) {
        View v = text(root, part);
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
        settle(100);
    }

    /** The next started activity of the given type (others the app started before are skipped), opened. */
    protected static <T extends Activity> T next(Class<T> type) {
        Intent next = started();
        StringBuilder seen = new StringBuilder();
        while (next != null && !type.getName().equals(next.getComponent().getClassName())) {
            seen.append(next.getComponent().getShortClassName()).append(' ');
            next = started();
        }
        assertNotNull("no " + type.getSimpleName() + " started, but: " + seen, next);
        return open(type, next);
    }

    /** MainActivity, the tab, a tap on the list row showing rowText: the screen the app opens for it. */
    protected static <T extends Activity> T openFromMain(int tab, String rowText, Class<T> type) throws Exception {
        tap(page(openMain(tab)), rowText);
        return next(type);
    }

    /** The stand-in's sample answer for the path (as stored under stubs/backend/data). */
    protected static String sample(String path) throws Exception {
        return new String(Files.readAllBytes(Paths.get("stubs/backend/data" + path.replaceAll("/$", "") + ".json")),
                StandardCharsets.UTF_8);
    }

    /** The bid-range rule of every price field ([bid-range]): typed in 万元, 0.05 to 999, two decimals at most. */
    protected static void assertBidRange(EditText price, View submit) {
        String range = "出价范围为0.05～999万元";
        ShadowToast.reset();
        price.setText("1000");
        assertEquals("100", price.getText().toString());
        assertEquals(range, toast());
        ShadowToast.reset();
        price.setText("999.5");
        assertEquals("999.", price.getText().toString());
        assertEquals(range, toast());
        ShadowToast.reset();
        price.setText("12.345");
        assertEquals("12.34", price.getText().toString());
        assertNull(toast());
        price.setText("0.04");
        assertEquals("", price.getText().toString());
        assertEquals(range, toast());
        submit.performClick();
        assertEquals("请输入出价金额", toast());
        price.setText("0.05");
        submit.performClick();
    }

    protected static String screen(Activity a) {
        return texts(a.getWindow().getDecorView()).toString();
    }

    private static TextView find(View v, String part) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(part)) {
            return (TextView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = find(((ViewGroup) v).getChildAt(i), part);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }
}
