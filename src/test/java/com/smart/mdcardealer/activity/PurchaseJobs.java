/*
 * Helpers for the purchase-hall tests: openHall reaches CarHallActivity through the main screen's
 * Sell tab, as a user would. The local screen hides AppTest.screen by first laying the window out
 * 6000 pixels tall, so list rows beyond a normal screen height are bound. row and tapText call it
 * only for that layout side effect.
 */
package com.smart.mdcardealer.activity;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.smart.mdcardealer.AppTest;
import com.smart.mdcardealer.R;

/** Shared start of the purchase jobs (not a test class): a certified dealer opens the Sell tab's 求购大厅. */
public abstract class PurchaseJobs extends AppTest {

    /** MainActivity, Sell tab, tap 求购大厅: the hall as the app opens it. */
    protected static CarHallActivity openHall() {
        certifiedDealer();
        MainActivity main = openMain(R.id.rb_sell);
        // Lets the Sell tab's content attach before its hall entry is tapped.
        settle(200);
        main.findViewById(R.id.sell_publish_hall_layout).performClick();
        return openNext(CarHallActivity.class);
    }

    /** The texts of the activity's window, laid out on a tall screen so that every list row is bound. */
    protected static String screen(Activity a) {
        layOut(a.getWindow().getDecorView(), 1080, 6000);
        return AppTest.screen(a);
    }

    /** The row view at the adapter position of the list with that id, once the screen is laid out. */
    protected static View row(Activity a, int listId, int position) {
        // The texts are discarded; the call only lays the screen out tall so the row exists.
        screen(a);
        return row((RecyclerView) a.findViewById(listId), position);
    }

    /** Taps the shown text equal to the given one, on the screen laid out tall. */
    protected static void tapText(Activity a, String text) {
        screen(a);
        tap(a, text);
    }

    /** The texts of the latest dialog. */
    protected static String dialogTexts() {
        // Reads the whole decor view of the latest dialog, so title and buttons are all included.
        return texts(dialog().getWindow().getDecorView()).toString();
    }
}
