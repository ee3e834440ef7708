/*
 * Gives the car and bid test classes a common start from a logged-in, certified dealer. `page`
 * runs the pager's frames until the selected page is on show and returns its fragment's view.
 * `openFromMain` uses it to open `MainActivity` on a tab, tap a row and return the activity that
 * opens. `assertBidRange` types a fixed series of prices into a bid dialog and ends by submitting
 * 0.05, so callers check that the request carries 500 yuan.
 */
package com.smart.mdcardealer.activity;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.smart.mdcardealer.AppTest;
import com.smart.mdcardealer.R;

import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** Shared start of the car detail, bid and order jobs (not a test class): a logged-in, certified dealer. */
public abstract class CarJobs extends AppTest {

    /** The view of MainActivity's page on show. */
    protected static View page(MainActivity main) {
        return page((ViewPager) main.findViewById(R.id.view_pager));
    }

    /** The view of the pager's page on show, once the pager got there (frames run, as drawing would). */
    protected static View page(ViewPager pager) {
        // Twenty rounds of 50 ms idle plus `computeScroll` give the pager about a second of frames
        // to finish its smooth scroll. Without them the current item's page may not be laid out
        // yet.
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            pager.computeScroll();
        }
        // `getItem` is asked for the current position's fragment, and its view is the page on
        // show.
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView();
    }

    /** MainActivity, the tab, a tap on the list row showing rowText: the screen the app opens for it. */
    protected static <T extends Activity> T openFromMain(int tab, String rowText, Class<T> type) {
        certifiedDealer();
        MainActivity main = openMain(tab);
        page(main);
        // The first `page` call moves the pager to the tab. The settle lets the list's request be
        // answered before the second call reads the rows.
        settle(300);
        tapTextWith(page(main), rowText);
        return openNext(type);
    }

    /** The bid-range rule of every price field ([bid-range]): typed in 万元, 0.05 to 999, two decimals at most. */
    protected static void assertBidRange(EditText price, View submit) {
        String range = "出价范围为0.05～999万元";
        ShadowToast.reset();
        // 1000 is over 999, so its last digit is dropped, leaving 100, and the range toast is
        // shown. The toast is reset before each case so each case checks its own toast.
        price.setText("1000");
        assertEquals("100", price.getText().toString());
        assertEquals(range, toast());
        ShadowToast.reset();
        price.setText("999.5");
        // 999.5 exceeds 999, so the 5 is refused and 999. is kept.
        assertEquals("999.", price.getText().toString());
        assertEquals(range, toast());
        ShadowToast.reset();
        price.setText("12.345");
        // Typing a third decimal is cut to two places silently, so the toast stays null.
        assertEquals("12.34", price.getText().toString());
        assertNull(toast());
        // 0.04 is below the 0.05 floor, so the field is emptied. The submit that follows therefore
        // meets an empty field and only shows the enter-amount prompt.
        price.setText("0.04");
        assertEquals("", price.getText().toString());
        assertEquals(range, toast());
        submit.performClick();
        assertEquals("请输入出价金额", toast());
        // A lone dot is not a number either, so it also stops at the prompt.
        price.setText(".");
        submit.performClick();
        assertEquals("请输入出价金额", toast());
        price.setText("0.05");
        // 0.05 is the lowest allowed price, and this submit is the one callers expect to post as
        // 500 yuan.
        submit.performClick();
    }
}
